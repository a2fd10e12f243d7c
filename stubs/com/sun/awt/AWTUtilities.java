package com.sun.awt;

import java.awt.Window;

/**
 * Stand-in for the window translucency API of JDK 6u10-8 (com.sun.awt.AWTUtilities), only to
 * compile against.
 * The build removes its class file, so at run time callers reach their own NoClassDefFoundError
 * fallback (normal windows, no fades), as on a runtime that lacks the class.
 */
public final class AWTUtilities {

    public static void setWindowOpacity(Window window, float opacity) {
        window.setOpacity(opacity);
    }

    public static void setWindowOpaque(Window window, boolean isOpaque) {
        window.setBackground(isOpaque ? null : new java.awt.Color(0, 0, 0, 0));
    }
}
