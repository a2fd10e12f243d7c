/*
 * Starts the Swing application once for the whole class inside a temporary working folder, then
 * opens its dialogs the way a user does and drives their controls. startProgram points user.dir at
 * that folder and writes registry.properties with update checks off before main runs; the
 * application and main view are kept in static fields that every test shares. Steps whose effect
 * must be in place before the next assertion go through invokeAndWait. Clicks that open modal
 * dialogs go through invokeLater plus a sleep, because a modal dialog blocks the event-thread call
 * until it closes. closeDialogs disposes any dialog a failed test leaves showing, so later tests
 * start from the main window.
 */
package com.calsalin.pdftoimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static com.calsalin.pdftoimage.WindowDriver.*;
import static org.junit.Assert.assertTrue;

import com.calsalin.pdftoimage.resources.OutputProfileDatas;
import com.calsalin.pdftoimage.resources.OutputProfilePanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The dialogs of the main window, opened as a user opens them (the menu's actions and the profile
 * panel's special output settings button) and driven through their controls (needs a display).
 */
public class DialogsTest {

    /**
     * A class rule, because the application starts once and all tests share one working folder.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Prefix of every setting name in registry.properties; registry() reads the values back under
     * these keys.
     */
    static final String KEY = "-2147483647\\SOFTWARE\\FM Software Studio\\FM PDF To Image Converter Pro\\";

    private static File workDir;
    private static SingleFrameApplication app;
    private static CALSALINToImageView view;

    @BeforeClass
    public static void startProgram() throws Exception {
        workDir = tmp.newFolder("work");
        // Set before main so the program's relative files (registry.properties, Profiles, Temp)
        // resolve inside the temporary folder, where the tests look for them.
        System.setProperty("user.dir", workDir.getPath());
        Properties registry = new Properties();
        // Keeps the start-up update check off; preferencesAreSavedAndShownAgainAfterARestart
        // relies on this box starting unchecked.
        registry.setProperty(KEY + "AutoCheckForUpdates", "false");
        FileOutputStream out = new FileOutputStream(new File(workDir, "registry.properties"));
        registry.store(out, null);
        out.close();
        // main returns before the window is built, so the test polls for mainPanel before reading
        // the application instance.
        CALSALINToImage.main(new String[0]);
        waitFor("mainPanel");
        app = (SingleFrameApplication) Application.getInstance(CALSALINToImage.class);
        view = (CALSALINToImageView) app.getMainView();
    }

    /** Closes whatever dialog a failed test left open. */
    @After
    public void closeDialogs() throws Exception {
        // invokeAndWait makes sure the disposal has happened before the next test begins.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (Window w : Window.getWindows()) {
                    if (w instanceof Dialog && w.isShowing()) w.dispose();
                }
            }
        });
    }

    @Test
    public void aboutShowsTheDemoNoticeOrTheRegistrationAndLeadsToRegistering() throws Exception {
        action("showAboutBox");
        final JLabel warning = (JLabel) waitFor("warningLabel");
        // A fresh working folder holds no registration, so the About box shows the demo notice and
        // the order button.
        assertTrue(warning.getText(), warning.getText().contains("demo version"));
        final AboutWindow about = (AboutWindow) SwingUtilities.getWindowAncestor(warning);
        assertEquals("Order now", ((AbstractButton) find("orderButton")).getText());
        // what the View shows for a registered copy
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                about.SetRegistrationInfo("Jane Doe", "User License", "3");
            }
        });
        assertTrue(warning.getText().contains("Jane Doe") && warning.getText().contains("Legal number of user(s):<b> 3"));
        assertNull(find("orderButton"));
        // the registration button of the demo version opens the registration dialog
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The box is disposed and opened again so its demo-version state, including the
                // registration button, is shown anew.
                about.dispose();
            }
        });
        action("showAboutBox");
        // The registration dialog is modal, hence click() and a wait for its key area; the About
        // box must already be hidden by then.
        click((AbstractButton) waitFor("registrationButton"));
        waitFor("regKeyTextArea");
        assertFalse(about.isShowing());
    }

    @Test
    public void registrationRefusesAnEmptyAndAWrongKey() throws Exception {
        action("showRegistrationDialog");
        refusesKeys("registerButton", "Unsuccessful registration");
    }

    @Test
    public void upgradeLicenseRefusesAWrongKey() throws Exception {
        action("showUpgradeLicenseDialog");
        refusesKeys("newRegisterButton", "Unsuccessful upgrade license");
    }

    private void refusesKeys(String button, String title) throws Exception {
        JTextArea key = (JTextArea) waitFor("regKeyTextArea");
        // A key of only spaces is refused silently: no option pane appears, the dialog stays, and
        // the text area is emptied.
        typeAndClick(key, "   ", (AbstractButton) find(button));
        // Gives any option pane time to appear before asserting that none did.
        Thread.sleep(500);
        assertNull(find(null, JOptionPane.class));
        assertTrue(key.isShowing());
        assertEquals("", key.getText());
        // 48 bytes and a 16 byte key: it decrypts, but not to a registration
        String wrong = "00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF"
                + "00112233445566778899AABBCCDDEEFF" + "0123456789ABCDEF0123456789ABCDEF";
        typeAndClick(key, wrong, (AbstractButton) find(button));
        // answerPane presses the pane's first button; only the first line of "title: message" is
        // compared.
        assertEquals(title + ": The registration key is not correct!", answerPane().split("\n")[0]);
        waitFor("regKeyTextArea");
        // After the refusal the program is still a trial, and no Regkey setting was written to the
        // registry file.
        assertTrue(CALSALINToImageView.getTrialVersion());
        assertFalse(registry().toString().contains("Regkey"));
    }

    @Test
    public void preferencesAreSavedAndShownAgainAfterARestart() throws Exception {
        // An existing file of that name lets the chooser approve it as the Ghostscript program.
        final File gs = new File(workDir, "gswin32c.exe");
        gs.createNewFile();
        action("showPreferences");
        JCheckBox updates = (JCheckBox) waitFor("jCheckBoxUpdates");
        assertFalse(updates.isSelected());
        click(updates);
        click((AbstractButton) find("jRadioButtonInch"));
        click((AbstractButton) find("jButtonSelectGSPath"));
        // click() returns while the modal chooser is still open, so the chooser is found by type
        // and driven on the event thread.
        final JFileChooser chooser = (JFileChooser) waitFor(null, JFileChooser.class);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                chooser.setSelectedFile(gs);
                chooser.approveSelection();
            }
        });
        // Saving writes registry.properties, which registry() reads fresh from disk.
        click((AbstractButton) waitFor("jButtonSave"));
        Properties registry = registry();
        assertEquals("true", registry.getProperty(KEY + "AutoCheckForUpdates"));
        assertEquals("inch", registry.getProperty(KEY + "Unit"));
        assertEquals(gs.getPath(), registry.getProperty(KEY + "GhostscriptPath"));

        // a new start (its start-up update check goes to a closed local port)
        ProgramRunner run = ProgramRunner.run(workDir, "com.calsalin.pdftoimage.PreferencesDriver");
        assertTrue(run.output, run.output.contains("UPDATES true INCH true GS " + gs.getPath() + "\n"));
    }

    @Test
    public void openProfileChooserPreviewsTheSelectedProfile() throws Exception {
        final File oip = new File(workDir, "Profiles/OutputProfiles/scans.oip");
        // The Description holds a literal backslash-n, which the preview is expected to show as a
        // line break (<br />).
        Files.write(oip.toPath(), "# a profile\nProfileName = Scans\nDescription = For the archive\\nGray\nFormat = PNG\nDensity = 150\n".getBytes("UTF-8"));
        action("openOutputProfile");
        final JFileChooser chooser = (JFileChooser) waitFor(null, JFileChooser.class);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                chooser.setSelectedFile(oip);
            }
        });
        // The accessory label is read right after selection, so the preview must update during
        // setSelectedFile itself.
        String text = ((JLabel) find(chooser.getAccessory(), null, JLabel.class)).getText();
        assertTrue(text, text.contains("<b>Scans</b>") && text.contains("For the archive<br />Gray") && text.contains("<b>PNG</b>"));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                chooser.cancelSelection();
            }
        });
    }

    @Test
    public void flashSettingsPreviewAndOKOrCancel() throws Exception {
        // Index 0 of the special-kind list holds the Flash book settings, as the Flash getters
        // checked below show.
        openSpecialSettings(0, "jTextFieldPageTitle");
        setText("jTextFieldPageTitle", "Holiday book");
        click((AbstractButton) find("jButtonPreview"));
        File index = new File(workDir, "Temp/flash/index.html");
        // The preview writes its pages under Temp/flash; waitForFile also answers a pane a failed
        // browser launch may raise.
        waitForFile(index);
        assertTrue(new String(Files.readAllBytes(index.toPath()), "UTF-8").contains("<title>Holiday book</title>"));
        for (String name : new String[] { "book.swf", "pages.xml", "swfobject.js", "pages/bmw6.jpg" }) {
            assertTrue(name, new File(workDir, "Temp/flash/" + name).length() > 0);
        }
        // Taken after the edit, so an equal value after cancel shows the typed title never reached
        // the profile.
        String title = profile().getFlashTitle();
        cancel();
        assertEquals(title, profile().getFlashTitle());
        openSpecialSettings(0, "jTextFieldPageTitle");
        setText("jTextFieldPageTitle", "Holiday book");
        chooseColor("Background color", new Color(10, 20, 30));
        ok();
        assertEquals("Holiday book", profile().getFlashTitle());
        // The chosen colour is stored as "R, G, B" text.
        assertEquals("10, 20, 30", profile().getFlashColor());
    }

    @Test
    public void dhtmlSettingsPreviewAndOKOrCancel() throws Exception {
        openSpecialSettings(1, "jTextFieldPageTitle");
        setText("jTextFieldPageTitle", "Holiday slides");
        // a click on the moving preview writes the slideshow and opens it
        final JComponent preview = (JComponent) find("jPanelPreview");
        // invokeLater because the click may open a modal pane when no browser starts.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The moving preview is the last child of the preview panel.
                JComponent panel = (JComponent) preview.getComponent(preview.getComponentCount() - 1);
                panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 10, 10, 1, false));
            }
        });
        File index = new File(workDir, "Temp/dhtml/index.html");
        waitForFile(index);
        assertTrue(new String(Files.readAllBytes(index.toPath()), "UTF-8").contains("<title>Holiday slides</title>"));
        for (String name : new String[] { "js/jquery.js", "js/simplegallery.js", "images/play.png", "pages/bmw5.jpg" }) {
            assertTrue(name, new File(workDir, "Temp/dhtml/" + name).length() > 0);
        }
        String title = profile().getDHTMLTitle();
        cancel();
        assertEquals(title, profile().getDHTMLTitle());
        openSpecialSettings(1, "jTextFieldPageTitle");
        setText("jTextFieldPageTitle", "Holiday slides");
        ok();
        assertEquals("Holiday slides", profile().getDHTMLTitle());
    }

    @Test
    public void dhtmlPreviewTimerEndsWithTheDialog() throws Exception {
        // Timer threads alive before opening; the difference after opening is what the dialog
        // started.
        Set<Thread> before = timerThreads();
        openSpecialSettings(1, "jTextFieldPageTitle");
        Set<Thread> preview = timerThreads();
        preview.removeAll(before);
        assertFalse(preview.isEmpty());
        // the title bar's close
        final Window dialog = SwingUtilities.getWindowAncestor(find("jButtonCancel"));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // WINDOW_CLOSING is what the title bar's close sends, so the threads must also end
                // on this path, not only on OK or Cancel.
                dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
            }
        });
        assertFalse(dialog.isShowing());
        for (Thread timer : preview) {
            // Each preview timer gets up to 5 seconds to end before it is counted as still alive.
            timer.join(5000);
            assertFalse(timer.getName(), timer.isAlive());
        }
    }

    @Test
    public void dhtmlPreviewTakesAShorterFadeWhileItFades() throws Exception {
        openSpecialSettings(1, "jSpinnerFade");
        final JSpinner fade = (JSpinner) find("jSpinnerFade");
        final JSpinner delay = (JSpinner) find("jSpinnerDelay");
        JComponent preview = (JComponent) find("jPanelPreview");
        final JComponent panel = (JComponent) preview.getComponent(preview.getComponentCount() - 1);
        // each try catches the preview in a fade
        for (int i = 0; i < 10; i++) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // no hold between the fades
                    delay.setValue(Integer.valueOf(0));
                    fade.setValue(Integer.valueOf(1000));
                }
            });
            Thread.sleep(200);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    fade.setValue(Integer.valueOf(50));
                    // Painting on the event thread into an off-screen image; any exception inside
                    // would reach the test from invokeAndWait and fail it.
                    panel.paint(new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
                }
            });
        }
        cancel();
    }

    @Test
    public void animatedGIFSettingsMoveThePreviewAndOKOrCancel() throws Exception {
        // Taken before the dialogs open so that the final wait can tell their timers have ended.
        final Set<Thread> timers = timerThreads();
        openSpecialSettings(2, "jRadioButton20");
        click((AbstractButton) find("jRadioButton20"));
        // the preview shows another frame every 20 ms
        JComponent preview = (JComponent) find("jPanelPreview");
        final JComponent panel = (JComponent) preview.getComponent(preview.getComponentCount() - 1);
        Set<Integer> colours = new HashSet<Integer>();
        for (int i = 0; i < 10; i++) {
            // Ten samples 30 ms apart, longer than the 20 ms frame delay, so at least two samples
            // should fall on different frames.
            colours.add(paint(panel).getRGB(100, 64));
            Thread.sleep(30);
        }
        assertTrue(colours.toString(), colours.size() > 1);
        ok();
        // OK stores the chosen 20 ms; the cancelled 500 below must leave it unchanged.
        assertEquals(20, profile().getAnimatedGIFDelay());
        openSpecialSettings(2, "jRadioButton500");
        click((AbstractButton) find("jRadioButton500"));
        cancel();
        assertEquals(20, profile().getAnimatedGIFDelay());
        // the preview's timer threads end with the dialogs
        waitUntil(new Check() {
            public boolean ok() {
                // Done once no timer thread exists that was not already running before the test.
                return timers.containsAll(timerThreads());
            }
        });
    }

    @Test
    public void gridLayoutSettingsMoveThePreviewAndOKOrCancel() throws Exception {
        openSpecialSettings(4, "jRadioButtonSouthEast");
        JComponent image = (JComponent) find("jPanelImage");
        JComponent panel = (JComponent) image.getComponent(0);
        BufferedImage before = paint(panel);
        click((AbstractButton) find("jRadioButtonSouthEast"));
        BufferedImage after = paint(panel);
        // the page tiles moved right and down
        assertTrue(before.getRGB(60, 70) != after.getRGB(60, 70) || before.getRGB(200, 300) != after.getRGB(200, 300));
        ok();
        // The alignment is stored under the name "Southeast".
        assertEquals("Southeast", profile().getGridLayoutAlign());
        openSpecialSettings(4, "jRadioButtonNorthWest");
        click((AbstractButton) find("jRadioButtonNorthWest"));
        cancel();
        assertEquals("Southeast", profile().getGridLayoutAlign());
    }

    // ----- helpers

    private static Component waitFor(String name) throws Exception {
        return waitFor(name, null);
    }

    /**
     * A null name matches by type alone; the one-slot array carries the match out of the anonymous
     * Check.
     */
    private static Component waitFor(final String name, final Class type) throws Exception {
        final Component[] found = new Component[1];
        waitUntil(new Check() {
            public boolean ok() {
                found[0] = find(name, type);
                return found[0] != null;
            }
        });
        return found[0];
    }

    private static void waitForFile(final File f) throws Exception {
        waitUntil(new Check() {
            public boolean ok() {
                // a browser that can't start says so in an option pane
                JOptionPane pane = (JOptionPane) find(null, JOptionPane.class);
                if (pane != null) pane.setValue(Integer.valueOf(0));
                // A missing file has length 0, so the wait lasts until the first bytes are
                // written.
                return f.length() > 0;
            }
        });
        // Gives the rest of the preview's files time to be written before the caller checks them.
        Thread.sleep(500);
    }

    private static void action(String name) {
        WindowDriver.action(view, name);
    }

    /** Clicks without waiting for the modal dialogs the click opens, then lets it run. */
    private static void click(final AbstractButton button) throws Exception {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
        // Lets the click and the dialog it opens run before the caller goes on.
        Thread.sleep(300);
    }

    private static void typeAndClick(final JTextArea area, final String text, final AbstractButton button) throws Exception {
        // Returns at once; callers wait with a sleep or through answerPane.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                area.setText(text);
                button.doClick();
            }
        });
    }

    private static void setText(final String name, final String text) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((JTextField) find(name)).setText(text);
            }
        });
    }

    /** Answers the option pane that shows next with its first button; returns "title: message". */
    private static String answerPane() throws Exception {
        // The pane's message is an array here, and only its first element is taken.
        final JOptionPane pane = (JOptionPane) waitFor(null, JOptionPane.class);
        final String[] text = new String[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                text[0] = ((JDialog) SwingUtilities.getWindowAncestor(pane)).getTitle() + ": " + ((Object[]) pane.getMessage())[0];
                // Value 0 stands for the first button and closes the pane.
                pane.setValue(Integer.valueOf(0));
            }
        });
        return text[0];
    }

    /** Opens the settings of the special output kind (index of the panel's list) from the panel. */
    private static void openSpecialSettings(final int kind, String control) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The special-output box must be checked, and the kind chosen, before the settings
                // button opens the matching dialog.
                JCheckBox special = (JCheckBox) find("jCheckBoxSpecialOutput");
                if (!special.isSelected()) special.doClick();
                ((JComboBox) find("jComboBoxSpecialKind")).setSelectedIndex(kind);
            }
        });
        // The settings dialog is modal, so it is opened with click() and confirmed by waiting for
        // one of its controls.
        click((AbstractButton) find("jButtonSpecialSettings"));
        waitFor(control);
    }

    /** Clicks the colour button of that text and picks the colour with the chooser's OK. */
    private static void chooseColor(final String button, final Color colour) throws Exception {
        // The settings dialog is found through its OK button, so only that dialog's buttons are
        // searched.
        final Component dialog = SwingUtilities.getWindowAncestor(find("jButtonOK"));
        // invokeLater because the colour button opens a modal chooser.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (AbstractButton b : buttons((Container) dialog)) {
                    if (button.equals(b.getText())) b.doClick();
                }
            }
        });
        final JColorChooser chooser = (JColorChooser) waitFor(null, JColorChooser.class);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The colour is set first, then the chooser's own OK button closes it with that
                // colour.
                chooser.setColor(colour);
                for (AbstractButton b : buttons(SwingUtilities.getWindowAncestor(chooser))) {
                    if ("OK".equals(b.getText())) b.doClick();
                }
            }
        });
    }

    private static java.util.List<AbstractButton> buttons(Container c) {
        java.util.List<AbstractButton> list = new java.util.ArrayList<AbstractButton>();
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton) list.add((AbstractButton) child);
            // Every component here is a Container, so the search goes depth-first through all
            // nested panels.
            if (child instanceof Container) list.addAll(buttons((Container) child));
        }
        return list;
    }

    private static void ok() throws Exception {
        closeWith("jButtonOK");
    }

    private static void cancel() throws Exception {
        closeWith("jButtonCancel");
    }

    private static void closeWith(String name) throws Exception {
        final AbstractButton button = (AbstractButton) find(name);
        // The dialog is modal, but OK and Cancel close it, so invokeAndWait returns after it has
        // gone.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
        assertFalse(button.isShowing());
    }

    private static OutputProfileDatas profile() {
        // The profile panel found is the main window's, so its data shows what OK or Cancel left
        // in the profile.
        return ((OutputProfilePanel) find(null, OutputProfilePanel.class)).getOutputProfileDatas();
    }

    private static BufferedImage paint(final JComponent c) throws Exception {
        // The image takes the component's current size, so the component must already be laid out
        // with a non-zero width and height.
        final BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                c.paint(image.getGraphics());
            }
        });
        return image;
    }

    /** The live threads of java.util.Timer ("Timer-N"). */
    private static Set<Thread> timerThreads() {
        Set<Thread> timers = new HashSet<Thread>();
        // A snapshot taken by name, "Timer-" being java.util.Timer's default thread name; a thread
        // that ends later stays in the set.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Timer-")) timers.add(t);
        }
        return timers;
    }

    private static Properties registry() throws Exception {
        // Read anew from disk on each call, so it shows what the program last saved.
        Properties registry = new Properties();
        FileInputStream in = new FileInputStream(new File(workDir, "registry.properties"));
        registry.load(in);
        in.close();
        return registry;
    }
}
