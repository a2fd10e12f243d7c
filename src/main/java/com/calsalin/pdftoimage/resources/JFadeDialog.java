package com.calsalin.pdftoimage.resources;

import com.calsalin.pdftoimage.CALSALINToImageView;
import com.sun.awt.AWTUtilities;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Base dialog of the application's own dialogs. When fade effects are enabled, the dialog starts
 * fully transparent and fades in once it is opened, as JFadeOptionPane does.
 */
public class JFadeDialog extends JDialog {

	public JFadeDialog(JFrame owner, boolean modal) {
		super(owner, modal);

		if(CALSALINToImageView.isEnableWindowFadeEffects()) {
			// Opacity is set to 0 before the dialog is shown so it never appears at full opacity
			// before the fader starts.
			AWTUtilities.setWindowOpacity(this, 0);
			final JDialog dialog = this;
			addWindowListener(new WindowAdapter() {
				public void windowOpened(WindowEvent e) {
					new WindowFader (true, CALSALINToImageView.getChildWindowFadeInSpeed(), dialog);
				}
			});
		}
	}
}
