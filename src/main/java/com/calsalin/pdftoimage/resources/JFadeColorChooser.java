package com.calsalin.pdftoimage.resources;

import com.calsalin.pdftoimage.CALSALINToImageView;
import com.sun.awt.AWTUtilities;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JColorChooser;
import javax.swing.JDialog;

/**
 * Colour chooser that builds and shows its own modal dialog inside the constructor. When fade
 * effects are enabled, the dialog starts fully transparent and fades in once it is opened.
 */
public class JFadeColorChooser {
	// The colour chosen with OK; stays null when the dialog is cancelled or closed.
	private Color color = null;

	public JFadeColorChooser(JDialog owner, String aTitle, Color initialColor) {
		final JColorChooser colorChooser = new JColorChooser(initialColor);

		final JDialog dialog = JColorChooser.createDialog(owner, aTitle, true, colorChooser, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				color = colorChooser.getColor();
			}
		}, null);

		if(CALSALINToImageView.isEnableWindowFadeEffects()) {
			AWTUtilities.setWindowOpacity(dialog, 0);
			dialog.addWindowListener(new WindowAdapter() {
				public void windowOpened(WindowEvent e) {
					new WindowFader (true, CALSALINToImageView.getChildWindowFadeInSpeed(), dialog);
				}
			});
		}

		// The dialog is modal, so the constructor returns only after the user closes it.
		// getColor() then holds the choice.
		dialog.setVisible(true);
		dialog.dispose();
	}

	public Color getColor() {
		return color;
	}
}
