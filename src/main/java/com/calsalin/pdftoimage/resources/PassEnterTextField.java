package com.calsalin.pdftoimage.resources;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Text field for a JFadeOptionPane that passes Enter on to the pane: Enter answers the pane with
 * OK, as the pane's default button would.
 */
public class PassEnterTextField extends JTextField {

    public PassEnterTextField() {
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JOptionPane pane = (JOptionPane) SwingUtilities.getAncestorOfClass(JOptionPane.class, PassEnterTextField.this);
                if (pane != null) {
                    pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
                }
            }
        });
    }
}
