/*
 * Runs each argument form of the console usage text against PDFs that setUp makes in a temporary
 * working folder: a three-page doc.pdf and a two-page prot.pdf with the user password "secret".
 * assertRun checks a successful run: exit code 0, the completion and trial notices, the expected
 * image files, and an empty Temp folder afterwards. url() starts a local HTTP server over the
 * working folder the first time a test needs a URL, and tearDown stops it. pngProfile writes the
 * "Small PNG" profile that several tests select.
 */
package com.calsalin.pdftoimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/** Each form of the console usage text, run through CALSALINToImageConsole on PDFs made here. */
public class ConsoleFormsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ConsoleKit kit;
    private File doc, prot;
    /**
     * Stays null unless the test called url(), so tearDown can tell whether there is a server to
     * stop.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        kit = new ConsoleKit(tmp.newFolder("work"));
        doc = kit.pdf("doc.pdf", 3, null);
        prot = kit.pdf("prot.pdf", 2, "secret");
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    /**
     * images are bare file names resolved under folder; each one must exist as a regular file
     * after the run.
     */
    private void assertRun(ProgramRunner run, File folder, String... images) throws Exception {
        assertEquals(run.output, 0, run.exitCode);
        assertTrue(run.output, run.output.contains("Conversion process done."));
        // a trial run
        assertTrue(run.output, run.output.contains("This software is unregistered!"));
        for (String image : images) {
            assertTrue(image + "\n" + run.output, new File(folder, image).isFile());
        }
        // the temporary files (and downloaded PDFs) are gone
        assertEquals(0, kit.file("Temp").list().length);
    }

    private String url(String name) throws Exception {
        // One server per test, reused for every URL that test builds; ConsoleKit.serve binds to a
        // free port on 127.0.0.1.
        if (server == null) server = ConsoleKit.serve(kit.dir);
        // The server maps the URL path to a file under kit.dir, so name must be a file the test
        // made there; anything else gets a 404.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    private String pngProfile() throws Exception {
        // Density 36 gives half-size pages: outputProfile expects 100x150 pixels, where sourceFile
        // gets 200x300 at its default settings. The method returns the argument string so callers
        // can put it straight into run's arguments.
        kit.profile("Small PNG", "Format = PNG", "Density = 36", "OutputBaseFolderPath = " + kit.file("png"));
        return "-outputprofile=Small PNG";
    }

    @Test
    public void sourceFile() throws Exception {
        // a bare file name, as in the usage text: the working folder holds it
        ProgramRunner run = kit.run("-sourcefile=doc.pdf");
        // With no output folder, images go to the working folder, named after the PDF's base name
        // plus "-Page-" and the page number.
        assertRun(run, kit.dir, "doc-Page-1.jpg", "doc-Page-2.jpg", "doc-Page-3.jpg");
        // 200x300 matches the page's MediaBox (PAGE_W by PAGE_H), not the smaller CropBox or
        // TrimBox that the test PDFs also carry.
        assertEquals("JPEG 200x300", ConsoleKit.identify("%m %wx%h", kit.file("doc-Page-1.jpg")));
    }

    @Test
    public void sourceFileWithPassword() throws Exception {
        assertRun(kit.run("-sourcefile=" + prot, "-password=secret"), kit.dir, "prot-Page-1.jpg", "prot-Page-2.jpg");
    }

    @Test
    public void outputFolderSplitByTheShellIsRegrouped() throws Exception {
        // "images" arrives as a separate argument, as a shell would split the path; the console is
        // expected to join it back with a space into "out images".
        ProgramRunner run = kit.run("-sourcefile=" + doc, "-outputfolder=" + kit.dir + "/out", "images");
        assertRun(run, kit.file("out images"), "doc-Page-1.jpg", "doc-Page-3.jpg");
    }

    @Test
    public void passwordAndOutputFolder() throws Exception {
        ProgramRunner run = kit.run("-sourcefile=" + prot, "-password=secret", "-outputfolder=" + kit.file("out"));
        assertRun(run, kit.file("out"), "prot-Page-1.jpg", "prot-Page-2.jpg");
    }

    @Test
    public void outputProfile() throws Exception {
        pngProfile();
        // the profile name "Small PNG", split by the shell
        ProgramRunner run = kit.run("-sourcefile=" + doc, "-outputprofile=Small", "PNG");
        assertRun(run, kit.file("png"), "doc-Page-1.png", "doc-Page-3.png");
        assertEquals("PNG 100x150", ConsoleKit.identify("%m %wx%h", kit.file("png/doc-Page-1.png")));
    }

    @Test
    public void passwordAndOutputProfile() throws Exception {
        // pngProfile() writes the profile file while the arguments are evaluated, before run
        // starts the console.
        assertRun(kit.run("-sourcefile=" + prot, "-password=secret", pngProfile()), kit.file("png"),
                "prot-Page-1.png", "prot-Page-2.png");
    }

    @Test
    public void sourceListWithOutputProfile() throws Exception {
        // Twelve pages, so the expected names carry two-digit page numbers, for example
        // many-Page-09.png, while the three-page doc keeps one digit.
        File many = kit.pdf("many.pdf", 12, null);
        // Fields follow the header: source, password, scope, range. The blank line must be
        // skipped. "Even" on the two-page prot yields only page 2. An empty password with "User"
        // and 9-10 yields two pages of many.
        File list = kit.text("my list.lst",
                "# source|password|scope|range",
                doc.getPath(),
                "",
                prot + "|secret|Even",
                many + "||User|9-10");
        ProgramRunner run = kit.run("-sourcelist=" + list, pngProfile());
        assertRun(run, kit.file("png"), "doc-Page-1.png", "doc-Page-2.png", "doc-Page-3.png", "prot-Page-2.png",
                "many-Page-09.png", "many-Page-10.png");
        // 3 pages of doc + 1 of prot + 2 of many = 6, so no page outside the chosen scopes and
        // ranges was written.
        assertEquals(6, kit.file("png").list().length);
    }

    @Test
    public void urlWithOutputFolder() throws Exception {
        ProgramRunner run = kit.run("-sourcefile=" + url("doc.pdf"), "-outputfolder=" + kit.file("out"));
        // Only URL sources print the download notice, so this also proves the http path was taken.
        assertTrue(run.output, run.output.contains("Download success!"));
        assertRun(run, kit.file("out"), "doc-Page-1.jpg", "doc-Page-3.jpg");
    }

    @Test
    public void urlWithOutputProfile() throws Exception {
        assertRun(kit.run("-sourcefile=" + url("doc.pdf"), pngProfile()), kit.file("png"), "doc-Page-1.png", "doc-Page-3.png");
    }

    @Test
    public void urlWithPasswordAndOutputFolder() throws Exception {
        // The download goes through the same password handling as a local file.
        ProgramRunner run = kit.run("-sourcefile=" + url("prot.pdf"), "-password=secret", "-outputfolder=" + kit.file("out"));
        assertRun(run, kit.file("out"), "prot-Page-1.jpg", "prot-Page-2.jpg");
    }

    @Test
    public void urlWithPasswordAndOutputProfile() throws Exception {
        assertRun(kit.run("-sourcefile=" + url("prot.pdf"), "-password=secret", pngProfile()), kit.file("png"),
                "prot-Page-1.png", "prot-Page-2.png");
    }
}
