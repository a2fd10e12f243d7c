package com.calsalin.pdftoimage.resources;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

/**
 * Password field for a JFadeOptionPane. Enter in the field answers the pane with OK, as the
 * pane's default button would.
 */
public class CustomPasswordField extends JPasswordField {

    public CustomPasswordField() {
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JOptionPane pane = (JOptionPane) SwingUtilities.getAncestorOfClass(JOptionPane.class, CustomPasswordField.this);
                if (pane != null) {
                    pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
                }
            }
        });
    }
}
