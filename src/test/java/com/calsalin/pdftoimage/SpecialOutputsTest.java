/*
 * Each test switches on one special output kind in a profile named after that kind and runs the
 * console program on the three-page doc.pdf of 200x300 points. It then inspects what the kind
 * produced: text content for the web outputs, and identify for image files. The convert helper
 * puts SpecialOutputEnabled and SpecialKind first. It fails the test unless the run exits with 0,
 * logs "Conversion process done." and reports nothing "wrong".
 */
package com.calsalin.pdftoimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Each special output a profile can ask for, made from a three-page PDF by the console. */
public class SpecialOutputsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ConsoleKit kit;
    private File doc;

    /**
     * Runs before every test, so each one gets a new working folder and PDF.
     */
    @Before
    public void setUp() throws Exception {
        kit = new ConsoleKit(tmp.newFolder("work"));
        doc = kit.pdf("doc.pdf", 3, null);
    }

    private void convert(String kind, String... settings) throws Exception {
        String[] lines = new String[settings.length + 2];
        lines[0] = "SpecialOutputEnabled = true";
        lines[1] = "SpecialKind = " + kind;
        System.arraycopy(settings, 0, lines, 2, settings.length);
        kit.profile(kind, lines);
        ProgramRunner run = kit.run("-sourcefile=" + doc, "-outputprofile=" + kind);
        assertEquals(run.output, 0, run.exitCode);
        assertTrue(run.output, run.output.contains("Conversion process done."));
        assertTrue(run.output, !run.output.contains("something was wrong"));
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(kit.file(name).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * A file counts as made only if it has content; File.length gives 0 for a missing file.
     */
    private void assertFiles(String... names) {
        for (String name : names) {
            assertTrue(name, kit.file(name).length() > 0);
        }
    }

    @Test
    public void flashFlipBookFolder() throws Exception {
        // The Flash and DHTML outputs are given an existing folder; the GIF, TIFF and grid outputs
        // are given a file path instead.
        kit.file("book").mkdir();
        convert("Flash", "Format = JPEG", "FlashPath = " + kit.file("book"), "FlashTitle = My book");
        // Pages are written as image1 to image3 in a pages folder; checking the first and the last
        // covers the range. pages.xml carries the 200x300 page size.
        assertFiles("book/book.swf", "book/swfobject.js", "book/pages/image1.jpg", "book/pages/image3.jpg");
        assertTrue(read("book/swfobject.js").contains("swfobject"));
        assertTrue(read("book/pages.xml").contains("<content width=\"200\" height=\"300\""));
        assertTrue(read("book/pages.xml").contains("<page src=\"pages/image3.jpg\""));
        String index = read("book/index.html");
        assertTrue(index, index.contains("<title>My book</title>") && index.contains("swfobject.embedSWF(\"book.swf\""));
        assertTrue(index, index.contains("Demo version only!"));
    }

    @Test
    public void dhtmlSlideshowFolder() throws Exception {
        kit.file("show").mkdir();
        // The slideshow folder gets navigation images, scripts and the pages. index.html holds the
        // 200x300 dimensions, the last page's image and the autoplay flag.
        convert("DHTML", "Format = JPEG", "DHTMLPath = " + kit.file("show"), "DHTMLAutoplay = true");
        assertFiles("show/images/left.png", "show/images/pause.png", "show/images/play.png", "show/images/right.png",
                "show/pages/image1.jpg", "show/pages/image3.jpg");
        assertTrue(read("show/js/jquery.js").contains("jQuery"));
        assertTrue(read("show/js/simplegallery.js").contains("function simpleGallery("));
        String index = read("show/index.html");
        assertTrue(index, index.contains("new simpleGallery") && index.contains("dimensions:[200,300]"));
        assertTrue(index, index.contains("[\"pages/image3.jpg\"") && index.contains("autoplay:[true,"));
        assertTrue(index, index.contains("Demo version only!"));
    }

    @Test
    public void animatedGif() throws Exception {
        // identify's %T counts hundredths of a second, so the profile's 500 comes out as 50, read
        // as milliseconds.
        convert("GIF89a", "Format = GIF", "AnimatedGIFPath = " + kit.file("anim"), "AnimatedGIFDelay = 500");
        // ".gif" added to the name; one frame a page, 50/100 s each
        assertEquals("GIF 200x300 50;GIF 200x300 50;GIF 200x300 50;",
                ConsoleKit.identify("%m %wx%h %T;", kit.file("anim.gif")));
    }

    @Test
    public void multiPageTiff() throws Exception {
        // Density 36 is half of 72, so each 200x300 page becomes 100x150.
        convert("TIFF", "Format = TIFF", "Density = 36", "ColorDepth = Grayscale", "MultiPageTIFFPath = " + kit.file("all.tif"));
        assertEquals("TIFF 100x150 Gray;TIFF 100x150 Gray;TIFF 100x150 Gray;",
                ConsoleKit.identify("%m %wx%h %[colorspace];", kit.file("all.tif")));
    }

    @Test
    public void multiPageTiffWithPropertiesFile() throws Exception {
        convert("TIFF", "Format = TIFF", "Density = 36", "CreateImagePropertiesFile = true", "MultiPageTIFFPath = " + kit.file("all.tif"));
        assertEquals("TIFF 100x150;TIFF 100x150;TIFF 100x150;", ConsoleKit.identify("%m %wx%h;", kit.file("all.tif")));
        // The properties file sits beside the multi-page TIFF and records its 100x150 geometry.
        assertTrue(read("all.tif.ImageProperties.txt").contains("Geometry: 100x150"));
    }

    @Test
    public void gridLayout() throws Exception {
        // Width is 2*100 + 10 + 2*4 = 218. Three pages in two columns need two rows: 2*150 + 6 +
        // 2*4 = 314. The fourth cell spans x 114 to 213 and y 160 to 309, so the point (160,240)
        // falls in it.
        convert("Layout", "Format = PNG", "Density = 36", "GridLayoutPath = " + kit.file("grid.png"),
                "GridLayoutCR = Column", "GridLayoutColumns = 2", "GridLayoutGapX = 10", "GridLayoutGapY = 6",
                "GridLayoutBackgroundColor = 255, 0, 0", "GridLayoutBorderWidth = 4");
        // pages of 100x150 in two columns and two rows, the gaps between, the border around
        assertEquals("PNG 218x314", ConsoleKit.identify("%m %wx%h", kit.file("grid.png")));
        // the empty fourth cell shows the background colour
        assertEquals("rgb(255,0,0)", ConsoleKit.identify("%[pixel:p{160,240}]", kit.file("grid.png")));
    }
}
