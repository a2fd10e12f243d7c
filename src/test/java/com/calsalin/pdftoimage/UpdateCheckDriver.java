package com.calsalin.pdftoimage;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdesktop.application.ApplicationAction;

/**
 * Runs the program as a user would for UpdateCheckTest: starts it (with "waitSilent" it first waits
 * for the start-up check to finish its background download), opens Preferences from the main
 * window's menu (the View's showPreferences action), clicks "Check updates" and answers every
 * option pane with its first button (Yes/OK), printing "PANE title: message" for each. Prints
 * "DONE" when the click returns.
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
        // Tools -> Preferences... of the main window's menu.
        final AbstractButton[] check = new AbstractButton[1];
        click("showPreferences");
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
        clickThenDone(check[0]);
        while (!done) {
            Thread.sleep(200);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    for (Window w : Window.getWindows()) {
                        Component c = w.isShowing() ? find(w, null) : null;
                        if (c != null) {
                            JOptionPane pane = (JOptionPane) c;
                            Object message = pane.getMessage();
                            if (message instanceof Object[]) message = ((Object[]) message)[0];
                            System.out.println("PANE " + ((java.awt.Dialog) w).getTitle() + ": " + message);
                            System.out.flush();
                            pane.setValue(Integer.valueOf(0));
                        }
                    }
                }
            });
        }
        System.out.println("DONE");
        System.exit(0);
    }

    /** Waits for the menu item of the View's action name in a showing frame, then clicks it. */
    private static void click(final String actionName) throws Exception {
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
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                item[0].doClick();
            }
        });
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
