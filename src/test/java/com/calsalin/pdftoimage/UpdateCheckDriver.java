package com.calsalin.pdftoimage;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jdesktop.application.ApplicationAction;

import com.calsalin.pdftoimage.resources.VisualDownloader;

/**
 * Runs the program as a user would for UpdateCheckTest: starts it (with "waitSilent" it first waits
 * for the start-up check to finish its background download), opens Preferences from the main
 * window's menu (the View's showPreferences action), clicks "Check updates" and answers every
 * option pane with its first button (Yes/OK), printing "PANE title: message" for each. Prints
 * "DONE" when the click returns. A download's "Cancel downloading" question is answered a moment
 * after it shows. With "cancel" it clicks the download's Cancel button in ten checks before an
 * eleventh that it lets run; with "closeCancel" it clicks Cancel once and closes the question without
 * an answer; with "urlFirst" it first adds the update's URL with File -> Add URL... and cancels that.
 */
public class UpdateCheckDriver {

    private static volatile boolean done = false;

    public static void main(String[] args) {
        try {
            run(args);
        } catch (Throwable t) {
            t.printStackTrace();
            System.exit(1);
        }
    }

    private static void run(String[] args) throws Exception {
        String mode = args.length > 0 ? args[0] : "";
        CALSALINToImage.main(new String[0]);
        // launch queues the application's start on the EDT: once this empty task has run, it has.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        if (args.length > 0 && args[0].equals("waitSilent")) {
            while (!CALSALINToImageView.getDownloadedNewerVersion()) {
                Thread.sleep(200);
            }
        }
        if (mode.equals("urlFirst")) {
            clickAndAnswer(menuItem("addURL"), mode, true);
        }
        // Tools -> Preferences... of the main window's menu.
        final AbstractButton[] check = new AbstractButton[1];
        final AbstractButton preferences = menuItem("showPreferences");
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                preferences.doClick();
            }
        });
        while (check[0] == null) {
            Thread.sleep(200);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    for (Window w : Window.getWindows()) {
                        if (w.isShowing()) {
                            Component c = find(w, "jButtonCheckUpdates");
                            if (c != null) check[0] = (AbstractButton) c;
                        }
                    }
                }
            });
        }
        for (int round = mode.equals("cancel") ? 10 : 0; round >= 0; round--) {
            clickAndAnswer(check[0], mode, round > 0 || mode.equals("closeCancel"));
        }
        System.out.println("DONE");
        System.exit(0);
    }

    /**
     * Clicks the button and answers the option panes until the click returns; with cancel it also
     * clicks the Cancel button of the download that the click starts.
     */
    private static void clickAndAnswer(AbstractButton button, final String mode, boolean cancel) throws Exception {
        final boolean[] cancelling = { cancel };
        final boolean[] asked = new boolean[1];
        done = false;
        clickThenDone(button);
        while (!done) {
            Thread.sleep(200);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    for (Window w : Window.getWindows()) {
                        if (cancelling[0] && w.isShowing() && w instanceof VisualDownloader) {
                            cancelling[0] = false;
                            final AbstractButton cancelButton = (AbstractButton) find(w, "jButtonCancel");
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    cancelButton.doClick();
                                }
                            });
                        }
                        Component c = w.isShowing() ? find(w, null) : null;
                        if (c != null) {
                            JOptionPane pane = (JOptionPane) c;
                            String title = ((java.awt.Dialog) w).getTitle();
                            if (title.equals("Cancel downloading") && !asked[0]) {
                                asked[0] = true;
                                continue;
                            }
                            Object message = pane.getMessage();
                            if (message instanceof Object[]) message = ((Object[]) message)[0];
                            System.out.println("PANE " + title + ": " + message);
                            System.out.flush();
                            if (title.equals("Add online PDF")) {
                                ((JTextField) WindowDriver.find(pane, null, JTextField.class)).setText("http://updates.example/setup_99.0.exe");
                            }
                            if (title.equals("Cancel downloading") && mode.equals("closeCancel"))
                                w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
                            else
                                pane.setValue(Integer.valueOf(0));
                        }
                    }
                }
            });
        }
    }

    /** Waits for the menu item of the View's action name in a showing frame. */
    private static AbstractButton menuItem(final String actionName) throws Exception {
        final AbstractButton[] item = new AbstractButton[1];
        while (item[0] == null) {
            Thread.sleep(200);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    for (Frame f : Frame.getFrames()) {
                        if (f.isShowing() && f instanceof JFrame && ((JFrame) f).getJMenuBar() != null) {
                            JMenuBar bar = ((JFrame) f).getJMenuBar();
                            for (int i = 0; i < bar.getMenuCount(); i++) {
                                if (bar.getMenu(i) == null) continue;
                                for (Component c : bar.getMenu(i).getMenuComponents()) {
                                    if (c instanceof AbstractButton && ((AbstractButton) c).getAction() instanceof ApplicationAction
                                            && ((ApplicationAction) ((AbstractButton) c).getAction()).getName().equals(actionName)) {
                                        item[0] = (AbstractButton) c;
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
        return item[0];
    }

    private static void clickThenDone(final AbstractButton button) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                button.doClick();
                done = true;
            }
        });
    }

    /** A component named name, or with name null a JOptionPane, in c's tree. */
    private static Component find(Component c, String name) {
        if (name == null ? c instanceof JOptionPane : name.equals(c.getName())) return c;
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                Component found = find(child, name);
                if (found != null) return found;
            }
        }
        return null;
    }
}
