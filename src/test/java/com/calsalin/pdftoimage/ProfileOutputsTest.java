/*
 * Each test writes an output profile named P into a fresh working folder through ConsoleKit and
 * runs the console program in a separate process on a generated PDF. It then checks the results
 * through ConsoleKit.identify with ImageMagick format escapes, or by reading pixels with ImageIO.
 * The convert helper always puts the output folder first, so images land in "out" under names such
 * as doc-Page-1.png. As the expected sizes show, the one-page doc.pdf measures 200x300 points, so
 * each dimension scales by density/72.
 */
package com.calsalin.pdftoimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The image settings of an output profile, and an attached watermark profile, run by the console. */
public class ProfileOutputsTest {

    /**
     * A per-test rule, so no test sees another's profiles or images.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ConsoleKit kit;
    private File doc;

    @Before
    public void setUp() throws Exception {
        kit = new ConsoleKit(tmp.newFolder("work"));
        doc = kit.pdf("doc.pdf", 1, null);
    }

    /** Converts doc.pdf with a profile of the settings into the folder "out". */
    private void convert(String... settings) throws Exception {
        // Profile lines: the output folder first, then the settings in the given order.
        String[] lines = new String[settings.length + 1];
        lines[0] = "OutputBaseFolderPath = " + kit.file("out");
        System.arraycopy(settings, 0, lines, 1, settings.length);
        kit.profile("P", lines);
        ProgramRunner run = kit.run("-sourcefile=" + doc, "-outputprofile=P");
        // Exit code 0 alone isn't enough; "something was wrong" in the output marks a page that
        // failed.
        assertEquals(run.output, 0, run.exitCode);
        assertTrue(run.output, !run.output.contains("something was wrong"));
    }

    private String identify(String format, String image) throws Exception {
        return ConsoleKit.identify(format, kit.file("out/" + image));
    }

    @Test
    public void eachFormat() throws Exception {
        // Each row holds the profile's format name, the file extension the program writes, and the
        // name identify reports.
        String[][] formats = {{"BMP", "bmp", "BMP"}, {"GIF", "gif", "GIF"}, {"JPEG", "jpg", "JPEG"},
            {"JPEG 2000", "jp2", "JP2"}, {"PBM", "pbm", "PBM"}, {"PCX", "pcx", "PCX"}, {"PNG", "png", "PNG"},
            {"PSD", "psd", "PSD"}, {"TGA", "tga", "TGA"}, {"TIFF", "tiff", "TIFF"}};
        for (String[] format : formats) {
            // At density 18 the page gives 200*18/72 = 50 by 300*18/72 = 75 pixels. The "[0]"
            // suffix asks identify for the first image only, so a format holding several images
            // still yields one line. Each round rewrites profile P and reuses "out".
            convert("Format = " + format[0], "Density = 18");
            assertEquals(format[0], format[2] + " 50x75", identify("%m %wx%h", "doc-Page-1." + format[1] + "[0]"));
        }
    }

    @Test
    public void tiffCompressionDepthRotationResizeSubfolderAndPropertiesFile() throws Exception {
        convert("Format = TIFF", "ColorDepth = Monochrome", "CompressType = Fax - Group 4", "Rotation = 90 CW",
                "FinalResolutionEnabled = true", "FinalResolutionUnit = Percent", "FinalResolutionWidth = 50",
                "AutoCreateSubfolders = true", "CreateImagePropertiesFile = true");
        // 200x300 turned to 300x200, then halved
        assertEquals("TIFF 150x100 Group4 Bilevel", identify("%m %wx%h %C %[type]", "doc.pdf.pages/1.tiff"));
        // With AutoCreateSubfolders the image goes into a folder named after the PDF file plus
        // ".pages", and its properties file takes the image's name plus ".ImageProperties.txt".
        assertTrue(kit.file("out/doc.pdf.pages/1.tiff.ImageProperties.txt").length() > 0);
    }

    @Test
    public void propertiesFileThatCannotBeWritten() throws Exception {
        // the image's name still fits in a file name, its properties file's name no longer does
        doc = kit.pdf(new String(new char[235]).replace('\0', 'd') + ".pdf", 1, null);
        kit.profile("P", "OutputBaseFolderPath = " + kit.file("out"), "CreateImagePropertiesFile = true");
        ProgramRunner run = kit.run("-sourcefile=" + doc, "-outputprofile=P");
        assertTrue(run.output, run.output.contains(".ImageProperties.txt (File name too long)"));
    }

    @Test
    public void pageThatFailsWithPropertiesFile() throws Exception {
        // ImageMagick can't read the watermark image, so the page's conversion fails
        kit.text("Profiles/WatermarkProfiles/broken.wpf", "ProfileName = Broken", "# Watermark object", "Type = image",
                "ImagePath = " + kit.text("logo.png", "not an image"), "ImageScale = 100");
        kit.profile("P", "OutputBaseFolderPath = " + kit.file("out"), "CreateImagePropertiesFile = true", "WatermarkProfileName = Broken");
        ProgramRunner run = kit.run("-sourcefile=" + doc, "-outputprofile=P");
        assertTrue(run.output, run.output.contains("ImageMagick response: something was wrong!"));
        // A page whose conversion failed gets no properties file.
        assertTrue(run.output, !run.output.contains("Creating image properties information file"));
    }

    @Test
    public void jpegQualityGrayscaleAndCropBox() throws Exception {
        // Quality is read back with %Q and grayscale with the colorspace escape.
        convert("Format = JPEG", "ColorDepth = Grayscale", "JPEGFormatQuality = 30", "PDFBox = Crop");
        assertEquals("JPEG 150x250 Gray 30", identify("%m %wx%h %[colorspace] %Q", "doc-Page-1.jpg"));
    }

    @Test
    public void jpegMaximumSizeInCmyk() throws Exception {
        // JPEGMaxFileSize is checked in kilobytes: at most 16 * 1024 = 16384 bytes. A %Q below 85
        // shows that the limit was reached by lowering the quality.
        convert("Format = JPEG", "Density = 300", "ColorDepth = CMYK", "JPEGMaxFileSizeEnabled = true", "JPEGMaxFileSize = 16");
        assertEquals("CMYK", identify("%[colorspace]", "doc-Page-1.jpg"));
        // about 20 KB at the default quality of 85
        assertTrue(kit.file("out/doc-Page-1.jpg").length() <= 16 * 1024);
        assertTrue(Integer.parseInt(identify("%Q", "doc-Page-1.jpg")) < 85);
    }

    @Test
    public void trimBoxWithPreSampling() throws Exception {
        // 216 dpi is three times 72, so the 300x600 render comes from a trim box of 100x200
        // points.
        convert("Format = PNG", "PDFBox = Trim", "PreSamplingEnabled = true", "PreSamplingDensity = 216");
        // rendered at 216 dpi (300x600), resampled to the profile's 72 dpi
        assertEquals("100x200", identify("%wx%h", "doc-Page-1.png"));
    }

    @Test
    public void trimmedImage() throws Exception {
        convert("Format = PNG", "TrimImage = true");
        BufferedImage image = ImageIO.read(kit.file("out/doc-Page-1.png"));
        assertTrue(image.getWidth() + "x" + image.getHeight(), image.getWidth() < 100 && image.getHeight() < 250);
    }

    @Test
    public void watermarkProfileWithTextAndImage() throws Exception {
        // A 40x40 solid green logo; TYPE_INT_RGB has no alpha, so every pixel is opaque.
        BufferedImage logo = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) for (int y = 0; y < 40; y++) logo.setRGB(x, y, 0x00FF00);
        ImageIO.write(logo, "PNG", kit.file("logo.png"));
        // Three watermark objects, each opened by "# Watermark object": the logo at the top left,
        // a red label built from P{DT:PDFCPage} at the bottom right, and a blue "Draft" on a
        // yellow plate at the top centre.
        kit.text("Profiles/WatermarkProfiles/marks.wpf", "ProfileName = Marks", "UseMargins = false",
                "# Watermark object", "Type = image", "Align = northwest", "Opacity = 100", "Visible = true",
                "ImagePath = " + kit.file("logo.png"), "ImageScale = 100",
                "# Watermark object", "Type = text", "Align = southeast", "Opacity = 100", "Visible = true",
                "Label = P{DT:PDFCPage}", "Color = 255, 0, 0", "BackgroundColor = ", "FontName = Helvetica",
                "FontSize = 40", "ImageScale = 100",
                "# Watermark object", "Type = text", "Align = north", "Opacity = 100", "Visible = true",
                "Label = Draft", "Color = 0, 0, 255", "BackgroundColor = 255, 255, 0", "FontName = Helvetica",
                "FontSize = 20", "BorderWidth = 4", "ImageScale = 100");
        convert("Format = PNG", "WatermarkProfileName = Marks");
        BufferedImage image = ImageIO.read(kit.file("out/doc-Page-1.png"));
        // In the 200x300 image the logo's corner holds 1600 pixels, of which more than 1000 must
        // be green. The bottom-right 100x100 area must hold red text, and the band from x 40 to
        // 160 across the top must hold the yellow plate.
        assertTrue("image", count(image, 0, 0, 40, 40, 0x00FF00) > 1000);
        assertTrue("text", count(image, 100, 200, 100, 100, 0xFF0000) > 50);
        assertTrue("text on a plate", count(image, 40, 0, 120, 40, 0xFFFF00) > 100);
    }

    /** The pixels of the colour in the area. */
    private static int count(BufferedImage image, int x0, int y0, int w, int h, int rgb) {
        // Only the RGB bits are compared; the mask drops the alpha byte that getRGB puts on top.
        // The area must lie inside the image, or getRGB throws.
        int n = 0;
        for (int x = x0; x < x0 + w; x++) {
            for (int y = y0; y < y0 + h; y++) {
                if ((image.getRGB(x, y) & 0xFFFFFF) == rgb) n++;
            }
        }
        return n;
    }
}
