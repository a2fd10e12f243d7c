package com.calsalin.pdftoimage;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

/** Drives the program's windows in the test's JVM, as a user's clicks would. */
public class WindowDriver {

    public interface Check {
        boolean ok();
    }

    /** Asks the check on the event thread until it holds, for a minute at most. */
    public static void waitUntil(final Check check) throws Exception {
        final boolean[] ok = new boolean[1];
        for (int i = 0; i < 600 && !ok[0]; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    ok[0] = check.ok();
                }
            });
        }
        assertTrue("timed out", ok[0]);
    }

    /** Runs a View action as its menu item does, without waiting for the dialogs it opens. */
    public static void action(final CALSALINToImageView view, final String name) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                view.getContext().getActionMap(view).get(name)
                        .actionPerformed(new ActionEvent(view.getFrame(), ActionEvent.ACTION_PERFORMED, name));
            }
        });
    }

    /** The component of that name (or with name null, of that class) in a showing window. */
    public static Component find(String name, Class type) {
        for (Window w : Window.getWindows()) {
            if (w.isShowing()) {
                Component c = find(w, name, type);
                if (c != null) return c;
            }
        }
        return null;
    }

    public static Component find(String name) {
        return find(name, null);
    }

    public static Component find(Component c, String name, Class type) {
        if (name != null ? name.equals(c.getName()) : type.isInstance(c)) return c;
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                Component found = find(child, name, type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
