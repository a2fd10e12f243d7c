/*
 * Checks, without opening any window, the parsing that the conversion jobs use: Windows-style
 * command lines, page range text, the per-file conversion vector, PDF list files, output profile
 * files and watermark text tokens. Input files are made in a temporary folder through ConsoleKit's
 * pdf, text and profile helpers, and each result is compared value for value.
 */
package com.calsalin.pdftoimage.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.calsalin.pdftoimage.ConsoleKit;

/** The rules the conversion jobs rest on. */
public class ConversionRulesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void commandLinesAreSplitAsOnWindows() {
        // Tokens split at spaces are joined again while a double quote is open, and the double
        // quotes are dropped, so "gravity … '/t/a b.png'" becomes one argument with its single
        // quotes kept. A quote inside a token, as in -sOutputFile="/t/a b.bmp", is removed the
        // same way.
        assertEquals(Arrays.asList("/usr/bin/convert", "-draw", "gravity center image srcover 0,0 0,0 '/t/a b.png'",
                "-sOutputFile=/t/a b.bmp", "label:@/t/x.txt", "rgb(1,2,3)"),
                ExecuteController.windowsCommandLine(new String[] {"\"/usr/bin/convert\"", "-draw", "\"gravity",
                    "center", "image", "srcover", "0,0", "0,0", "'/t/a b.png'\"", "-sOutputFile=\"/t/a b.bmp\"",
                    "label:@\"/t/x.txt\"", "\"rgb(1,2,3)\""}));
        // backslashes count only before a double quote
        assertEquals(Arrays.asList("C:\\a\\", "say \"hi\"", "x\\"),
                ExecuteController.windowsCommandLine(new String[] {"C:\\a\\", "\"say \\\"hi\\\"\"", "\"x\\\\\""}));
    }

    @Test
    public void userPageRanges() {
        List pages = new ArrayList();
        // "11-" runs up to the page count of 12, and pages keep the order they were typed: 3, 1,
        // then 8 through 12.
        assertTrue(new GetUserPages("3, 1, 8-10,11-", pages, 12).isValidText());
        assertEquals(Arrays.asList(3, 1, 8, 9, 10, 11, 12), pages);
        // A one-page range followed by the same page again is accepted, and the text is checked
        // even when no list is given to fill.
        assertTrue(new GetUserPages("2-2, 2", null, 2).isValidText());
        // These cover page 0, a page past 12, a reversed range, a range past 12, a non-number, an
        // empty item, empty text and a range with no start.
        String[] wrong = {"0", "13", "5-3", "9-13", "x", "1,,2", "", "-4"};
        for (String text : wrong) {
            pages = new ArrayList();
            assertFalse(text, new GetUserPages(text, pages, 12).isValidText());
            // A rejected text adds no pages, not even the valid ones that come before the bad
            // item.
            assertEquals(text, 0, pages.size());
        }
    }

    @Test
    public void conversionVectorPagesFromScopeAndDocument() throws Exception {
        ConsoleKit kit = new ConsoleKit(tmp.getRoot());
        String doc = kit.pdf("doc.pdf", 5, null).getPath();
        String prot = kit.pdf("prot.pdf", 4, "secret").getPath();
        ConversionVector vector = new ConversionVector();
        // There is no vector at all until a file has been added.
        assertNull(vector.getConversionVector());

        // Each added file takes six slots: name, path, password, page list, page count and a last
        // value that is -1 unless given. File k therefore starts at 6k, so c's pages are at 15,
        // f's at 33, g's at 39 and h's at 45.
        vector.SetVector("a", doc);
        vector.SetVector("b", prot, "secret");
        vector.SetVector("c", doc, null, "Odd", null, 0, -1);
        vector.SetVector("d", doc, null, "Even", null, 0, -1);
        vector.SetVector("e", doc, null, "User", "4-", 0, -1);
        // Page 7 of the 5-page document gives an empty page list; the file is kept, not rejected.
        vector.SetVector("f", doc, null, "User", "7", 0, -1);
        vector.SetVector("g", prot, "wrong");
        vector.SetVector("h", doc, null, "All", null, 3, 7);

        List v = vector.getConversionVector();
        assertEquals(8, vector.getFilesNum());
        assertEquals(Arrays.asList("a", doc, null, Arrays.asList(1, 2, 3, 4, 5), 5, -1), v.subList(0, 6));
        assertEquals(Arrays.asList("b", prot, "secret", Arrays.asList(1, 2, 3, 4), 4, -1), v.subList(6, 12));
        assertEquals(Arrays.asList(1, 3, 5), v.get(15));
        assertEquals(Arrays.asList(2, 4), v.get(21));
        assertEquals(Arrays.asList(4, 5), v.get(27));
        assertEquals(Arrays.asList(), v.get(33));
        // a PDF that can't be opened: its first page is tried, and Ghostscript tells why it fails
        assertEquals(Arrays.asList(Arrays.asList(1), 1), v.subList(39, 41));
        // a known page count and table row are kept
        assertEquals(Arrays.asList(Arrays.asList(1, 2, 3), 3, 7), v.subList(45, 48));
    }

    @Test
    public void pdfListFileLines() throws Exception {
        ConsoleKit kit = new ConsoleKit(tmp.getRoot());
        // A line's fields are split at "|" as path, password, scope and range. An empty password
        // field becomes null, a line with fewer fields gives a shorter list, and the comment and
        // blank lines are skipped.
        File list = kit.text("a.lst", "# comment", "", "/a b/x.pdf", "y.pdf|pass word", "http://h/z.pdf||User|1-3, 5", "w.pdf||Odd");
        assertEquals(Arrays.asList(Arrays.asList("/a b/x.pdf"), Arrays.asList("y.pdf", "pass word"),
                Arrays.asList("http://h/z.pdf", null, "User", "1-3, 5"), Arrays.asList("w.pdf", null, "Odd")),
                new ReadFromPDFList(list).getVector());
        // When no usable line remains, the vector is null, not an empty list.
        assertNull(new ReadFromPDFList(kit.text("b.lst", "# only a comment", " ")).getVector());
    }

    @Test
    public void outputProfileReading() throws Exception {
        ConsoleKit kit = new ConsoleKit(tmp.getRoot());
        // The profile name is expected to come from the name given to kit.profile, and the "\n"
        // written in the file becomes a real line break in the description.
        File oip = kit.profile("My profile", "# comment", "Description = First\\nSecond",
                "Format = JPEG 2000", "Density = 150", "ColorDepth = Grayscale", "CompressType = LZW",
                "JPEGFormatQuality = 500", "JPEGMaxFileSizeEnabled = true", "JPEGMaxFileSize = 40",
                "PDFBox = Trim", "Rotation = 90 CCW", "TrimImage = yes", "FinalResolutionUnit = PERCENT",
                "OutputBaseFolderPath =  /out/my images ", "AutoCreateSubfolders = true",
                "SpecialOutputEnabled = true", "SpecialKind = GIF89a", "AnimatedGIFPath = /out/a.gif",
                "GridLayoutBackgroundColor = ");
        OutputProfileDatas datas = new OutputProfileDatas();
        new OpenOutputProfileDialog(oip.getPath(), datas, false);
        assertEquals("My profile", datas.getProfileName());
        assertEquals("First\nSecond", datas.getDescription());
        // The format name "JPEG 2000" is turned into the "jp2" extension.
        assertEquals("jp2", datas.getFormatExtension());
        assertEquals(150, datas.getDensity());
        assertEquals("Grayscale", datas.getColorDepth());
        assertEquals("LZW", datas.getCompressType());
        // out of range quality falls back to 85
        assertEquals(85, datas.getJPEGFormatQuality());
        assertTrue(datas.getJPEGMaxFileSizeEnabled());
        assertEquals(40, datas.getJPEGMaxFileSize());
        assertEquals("Trim", datas.getPDFBox());
        assertEquals("90 CCW", datas.getRotation());
        // only "true" switches on
        assertFalse(datas.getTrimImage());
        // PERCENT in the file is read back in the form "Percent".
        assertEquals("Percent", datas.getFinalResolutionUnit());
        // The spaces around the folder path are trimmed, while the space inside it is kept.
        assertEquals("/out/my images", datas.getOutputBaseFolderPath());
        assertTrue(datas.getAutoCreateSubfolders());
        assertTrue(datas.isThereRealSpecialOutput());
        assertEquals("/out/a.gif", datas.getSpecialOutputFileName());
        // A key with an empty value reads back as null, not an empty string.
        assertNull(datas.getGridLayoutBackgroundColor());
    }

    @Test
    public void watermarkTextTokens() {
        WatermarkObjectProperties text = new WatermarkObjectProperties();
        text.setObjectLabel("Page {DT:PDFCPage} of {DT:Date\"yyyy\"}, {DT:Date\"'bad\"} {DT:PDFCPage}");
        String year = Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
        // Both {DT:PDFCPage} tokens become 7, the second argument of ParseText, and the year is
        // taken from the clock when the test runs. The token with the pattern "'bad" is left in
        // the text exactly as written.
        assertEquals("Page 7 of " + year + ", {DT:Date\"'bad\"} 7", new ParseText(text, 7, 9, "a.pdf").GetText());
    }
}
