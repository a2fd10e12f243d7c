package com.calsalin.pdftoimage.resources;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

/**
 * log4j appender that writes into the log area of the main window. log4j makes it by its class
 * name ("com.calsalin.pdftoimage.resources.LogTextArea"), so the window hands its text area over
 * through setTextArea. Without a window (command-line mode) it writes nothing.
 */
public class LogTextArea extends AppenderSkeleton {

    private static JTextArea textArea = null;

    public static void setTextArea(JTextArea area) {
        textArea = area;
    }

    @Override
    protected void append(LoggingEvent event) {
        if (textArea == null) {
            return;
        }
        final String text = layout.format(event);
        // The loggers are called from the conversion thread, so the text is added on the event
        // thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                textArea.append(text);
                textArea.setCaretPosition(textArea.getDocument().getLength());
            }
        });
    }

    public boolean requiresLayout() {
        return true;
    }

    public void close() {
    }
}
