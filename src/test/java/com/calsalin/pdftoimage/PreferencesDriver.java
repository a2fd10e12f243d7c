/*
 * Runs in a process of its own. It starts the program's main, polls for the main panel, fires the
 * view's showPreferences action on the event thread, polls for the preferences dialog's
 * Ghostscript field, then prints three control states on one line and exits. Each wait gives up
 * after 300 polls of 100 ms, about 30 seconds, without failing on its own.
 */
package com.calsalin.pdftoimage;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * Starts the program as a user would for DialogsTest, opens Tools -> Preferences (the View's
 * showPreferences action) and prints what it shows: "UPDATES checked INCH selected GS path".
 * Its start-up update check goes to a closed port on 127.0.0.1.
 */
public class PreferencesDriver {

    public static void main(String[] args) throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        CALSALINToImage.main(new String[0]);
        for (int i = 0; i < 300 && find("mainPanel") == null; i++) {
            Thread.sleep(100);
        }
        final SingleFrameApplication app = (SingleFrameApplication) Application.getInstance(CALSALINToImage.class);
        // Posted with invokeLater so this thread can go on polling while the action runs on the
        // event thread; the event names the main frame as its source.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                app.getContext().getActionMap(app.getMainView()).get("showPreferences")
                        .actionPerformed(new ActionEvent(app.getMainFrame(), ActionEvent.ACTION_PERFORMED, "showPreferences"));
            }
        });
        for (int i = 0; i < 300 && find("jTextFieldGSPath") == null; i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                System.out.println("UPDATES " + ((AbstractButton) find("jCheckBoxUpdates")).isSelected()
                        + " INCH " + ((AbstractButton) find("jRadioButtonInch")).isSelected()
                        + " GS " + ((JTextField) find("jTextFieldGSPath")).getText());
                System.out.flush();
            }
        });
        // Ends the JVM, which the program's open windows would otherwise keep running after the
        // line is printed.
        System.exit(0);
    }

    /**
     * Searches only showing windows, in the order Window.getWindows returns them, and returns the
     * first match.
     */
    private static Component find(String name) {
        for (Window w : Window.getWindows()) {
            Component c = w.isShowing() ? find(w, name) : null;
            if (c != null) return c;
        }
        return null;
    }

    private static Component find(Component c, String name) {
        // Depth-first: a component is matched before its children, and calling equals on the name
        // passes over components whose name is null.
        if (name.equals(c.getName())) return c;
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                Component found = find(child, name);
                if (found != null) return found;
            }
        }
        return null;
    }
}
