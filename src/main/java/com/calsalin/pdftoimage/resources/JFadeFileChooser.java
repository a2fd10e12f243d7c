package com.calsalin.pdftoimage.resources;

import com.calsalin.pdftoimage.CALSALINToImageView;
import com.sun.awt.AWTUtilities;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

/**
 * File chooser whose dialog fades in when fade effects are enabled, as JFadeOptionPane does.
 */
public class JFadeFileChooser extends JFileChooser {

	@Override
	protected JDialog createDialog(Component aParent) throws HeadlessException {
		final JDialog dialog = super.createDialog(aParent);

		if(CALSALINToImageView.isEnableWindowFadeEffects()) {
			// Opacity is set to 0 before the dialog is shown so it never appears at full opacity
			// before the fader starts.
			AWTUtilities.setWindowOpacity(dialog, 0);
			dialog.addWindowListener(new WindowAdapter() {
				public void windowOpened(WindowEvent e) {
					new WindowFader (true, CALSALINToImageView.getChildWindowFadeInSpeed(), dialog);
				}
			});
		}
		return dialog;
	}
}
