/*
 * Runs the console launcher through ConsoleKit in a new temporary working folder for each test,
 * and checks each faulty setup by its exit code and by a message in the captured output. setUp
 * builds a kit whose registry file names /usr/bin/gs, and a two-page test PDF. Tests that need
 * another Ghostscript setting build a new kit over the same folder, which rewrites only
 * registry.properties, so the PDF made in setUp is still there. Some of these failures end with
 * exit code 0 and others with 1, and each assertion states the code that case produces.
 */
package com.calsalin.pdftoimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/** The console's error paths: each prints its message and ends with its exit code. */
public class ConsoleErrorsTest {

    /**
     * The rule gives each test its own folder and deletes it afterwards, so profiles and outputs
     * from one test never reach another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ConsoleKit kit;
    private File doc;

    @Before
    public void setUp() throws Exception {
        kit = new ConsoleKit(tmp.newFolder("work"));
        doc = kit.pdf("doc.pdf", 2, null);
    }

    /**
     * The exit code is checked first, with the full output as the failure message, so a wrong code
     * shows what the console printed. contains() lets the real message carry trailing details such
     * as paths or error codes.
     */
    private void assertEnds(ProgramRunner run, int exitCode, String message) {
        assertEquals(run.output, exitCode, run.exitCode);
        assertTrue(run.output, run.output.contains(message));
    }

    @Test
    public void noGhostscriptPathSet() throws Exception {
        // An empty GhostscriptPath replaces the default written in setUp.
        kit = new ConsoleKit(kit.dir, "");
        assertEnds(kit.run("-sourcefile=" + doc), 1, "Ghostscript could not be found on your system!");
    }

    @Test
    public void ghostscriptPathToAMissingProgram() throws Exception {
        // The path names a file that was never created in the working folder; the run still exits
        // 0 and reports through the Ghostscript response line.
        kit = new ConsoleKit(kit.dir, kit.file("gs").getPath());
        assertEnds(kit.run("-sourcefile=" + doc, "-outputfolder=" + kit.file("out")), 0, "Ghostscript response: something was wrong!");
    }

    @Test
    public void damagedPDFInASlideshowEnds() throws Exception {
        // A file of two lines, a PDF header and an end marker, so it looks like a PDF but has no
        // pages.
        File damaged = kit.text("damaged.pdf", "%PDF-1.4", "%%EOF");
        // The DHTML folder exists so that the run gets past the special-output folder check and
        // fails later, at the image step, unlike specialOutputFolderMissing.
        kit.file("show").mkdir();
        kit.profile("Show", "SpecialOutputEnabled = true", "SpecialKind = DHTML", "DHTMLPath = " + kit.file("show"));
        assertEnds(kit.run("-sourcefile=" + damaged, "-outputprofile=Show"), 0, "ImageMagick response: something was wrong!");
    }

    @Test
    public void unknownProfileName() throws Exception {
        assertEnds(kit.run("-sourcefile=" + doc, "-outputprofile=Nope"), 1, "Output profile name could not found: \"Nope\".");
    }

    @Test
    public void unwritableOutputFolder() throws Exception {
        // a folder inside a file can't be made, even by root
        assertEnds(kit.run("-sourcefile=" + doc, "-outputfolder=" + doc + "/out"), 1, "You must to define a writable output folder!");
        // The same unwritable path, reached through a profile's OutputBaseFolderPath instead of
        // -outputfolder.
        kit.profile("Out", "OutputBaseFolderPath = " + doc + "/out");
        assertEnds(kit.run("-sourcefile=" + doc, "-outputprofile=Out"), 1, "You must to define a writable output folder!");
    }

    @Test
    public void specialOutputFolderMissing() throws Exception {
        // FlashPath names a folder that was never made, which ends the run with code 1 before any
        // page is converted.
        kit.profile("Book", "SpecialOutputEnabled = true", "SpecialKind = Flash", "FlashPath = " + kit.file("no-such-folder"));
        assertEnds(kit.run("-sourcefile=" + doc, "-outputprofile=Book"), 1, "Can't create the special output image!");
    }

    @Test
    public void wrongPassword() throws Exception {
        File prot = kit.pdf("prot.pdf", 2, "secret");
        ProgramRunner run = kit.run("-sourcefile=" + prot, "-password=wrong");
        // Only the tool-neutral tail of the message is matched, so the test holds whichever
        // converter reports the failure.
        assertEnds(run, 0, "response: something was wrong! Error code:");
        // Without -outputfolder, images would land in the working folder, so the missing first
        // page shows that nothing was converted.
        assertFalse(kit.file("prot-Page-1.jpg").exists());
    }

    @Test
    public void emptyListFile() throws Exception {
        kit.profile("Out", "OutputBaseFolderPath = " + kit.file("out"));
        // The list has only a comment line and a blank line, so it names no source.
        File list = kit.text("empty.lst", "# no PDF", "");
        assertEnds(kit.run("-sourcelist=" + list, "-outputprofile=Out"), 0, "The PDF file list in the sourcelist file is empty:");
    }

    @Test
    public void urlThatDoesNotAnswer() throws Exception {
        // Port 0 asks the system for a free port. Closing the socket leaves nothing listening
        // there, so the download's connection is refused.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        ProgramRunner run = kit.run("-sourcefile=http://127.0.0.1:" + port + "/doc.pdf", "-outputfolder=" + kit.file("out"));
        assertEnds(run, 1, "Download failed!");
    }

    @Test
    public void urlThatEndsBeforeItsSize() throws Exception {
        // each reply announces 100 bytes more than it sends
        HttpServer server = ConsoleKit.serve(kit.dir, 100);
        // stop(0) sits in finally so the server's thread ends even when the assertion fails.
        try {
            ProgramRunner run = kit.run("-sourcefile=http://127.0.0.1:" + server.getAddress().getPort() + "/doc.pdf", "-outputfolder=" + kit.file("out"));
            assertEnds(run, 1, "Download failed!");
        } finally {
            server.stop(0);
        }
    }
}
