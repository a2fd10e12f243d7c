/*
 * Starts the program three ways and checks what it leaves in a fresh TemporaryFolder: twice
 * through ProgramRunner.console with "-help", and once through CALSALINToImage.main in the test's
 * own JVM with user.dir pointed at the folder. No settings, profiles or registry file exist in the
 * folder before each test.
 */
package com.calsalin.pdftoimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StartTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void consoleHelpPrintsTheUsage() throws Exception {
        // The help request is expected to end with exit code 1, not 0, and the printed output is
        // each assertion's message, so a failure shows what the program wrote.
        ProgramRunner run = ProgramRunner.console(folder.getRoot(), "-help");
        assertEquals(run.output, 1, run.exitCode);
        assertTrue(run.output, run.output.contains("Command-line interface usage:"));
        assertTrue(run.output, run.output.contains("CALSALINToImageConsole -sourcelist=mylist.lst -outputprofile=profilename"));
    }

    @Test
    public void settingsAreKeptWhenTheirCopyCannotBeWritten() throws Exception {
        File settings = new File(folder.getRoot(), "settings.cfg");
        Files.write(settings.toPath(), "FMTheme = Unknown\nGhostscriptPath = /usr/bin/gs\n".getBytes("UTF-8"));
        // A directory named settings.copy takes the place where a file of that name would go, so
        // no such file can be written there; the test then requires settings.cfg to still be a
        // file with its Ghostscript line.
        new File(folder.getRoot(), "settings.copy").mkdir();
        ProgramRunner run = ProgramRunner.console(folder.getRoot(), "-help");
        assertEquals(run.output, 1, run.exitCode);
        assertTrue(settings.isFile());
        assertTrue(new String(Files.readAllBytes(settings.toPath()), "UTF-8").contains("GhostscriptPath = /usr/bin/gs"));
    }

    @Test
    public void programStartsToItsWindow() throws Exception {
        System.setProperty("user.dir", folder.getRoot().getPath());
        CALSALINToImage.main(new String[0]);
        Frame window = null;
        // Polls 300 times at 100 ms, about 30 seconds in all, for a showing frame; if several are
        // showing, the last one listed is the one checked.
        for (int i = 0; i < 300 && window == null; i++) {
            Thread.sleep(100);
            for (Frame frame : Frame.getFrames()) {
                if (frame.isShowing()) window = frame;
            }
        }
        assertTrue("no window shown", window != null);
        assertTrue(window.getTitle(), window.getTitle().startsWith(CALSALINToImageView.getProductName()));
        // Starting from an empty user.dir, the program is expected to create its profile folders
        // and registry.properties there.
        assertTrue(new File(folder.getRoot(), "Profiles/OutputProfiles").isDirectory());
        assertTrue(new File(folder.getRoot(), "registry.properties").isFile());
    }
}
