/*
 * Shows a modal option dialog as soon as it is constructed, choosing its icon from the option
 * type, from a warn/err/info keyword, or from a resource path. Both createDialog overrides check
 * the application's fade setting. When it is on, they make the dialog fully transparent and start
 * a WindowFader once the window opens. The overload that takes a parent first walks the content
 * pane, removing focus painting from buttons and putting focus in a password or pass-enter field.
 * The constructor disposes the dialog after setVisible returns, so each instance shows one dialog.
 */
package com.calsalin.pdftoimage.resources;

import com.calsalin.pdftoimage.CALSALINToImageView;
import com.sun.awt.AWTUtilities;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class JFadeOptionPane extends JOptionPane {
	// optionType : JOptionPane option type, defaultOptionSubType : warn, err, info
	public JFadeOptionPane(JFrame frame, String aPaneTitle, Object[] aMessages, int optionType, String defaultOptionSubType) {
		setOptionType(optionType);
		setMessage(aMessages);

		// YES_NO and OK_CANCEL both get the question icon. DEFAULT_OPTION takes its icon from the
		// keyword, compared case-insensitively. Any other type, or a null or unknown keyword,
		// leaves the icon unset.
		switch(optionType) {
			case YES_NO_OPTION: 
				setIcon(UIManager.getIcon("OptionPane.questionIcon"));
				break;
			case OK_CANCEL_OPTION:
				setIcon(UIManager.getIcon("OptionPane.questionIcon"));
				break;
			case DEFAULT_OPTION:
				if(defaultOptionSubType != null)
					if(defaultOptionSubType.toLowerCase().equals("warn"))
						setIcon(UIManager.getIcon("OptionPane.warningIcon"));
					else if(defaultOptionSubType.toLowerCase().equals("err"))
						setIcon(UIManager.getIcon("OptionPane.errorIcon"));
					else if(defaultOptionSubType.toLowerCase().equals("info"))
						setIcon(UIManager.getIcon("OptionPane.informationIcon"));
			default:
				break;
		}

		// This call resolves to the override below, so the fade also applies here. setVisible
		// blocks until the modal dialog closes, and only then is it disposed.
		JDialog fadeDialog = createDialog(frame, aPaneTitle);
		fadeDialog.setVisible(true);
		fadeDialog.dispose();
	}



	// optionType : JOptionPane option type, customIconPath : resource path of the icon to show
	public JFadeOptionPane(JFrame frame, String aPaneTitle, Object[] aMessages, int optionType, String defaultOptionSubType, String customIconPath) {
		setOptionType(optionType);
		setMessage(aMessages);

		// getResource resolves a path without a leading slash relative to this class's package.
		// The sub-type argument is not read in this constructor.
		setIcon(new ImageIcon(getClass().getResource(customIconPath)));

		JDialog fadeDialog = createDialog(frame, aPaneTitle);
		fadeDialog.setVisible(true);
		fadeDialog.dispose();
	}


	/**
	 * Walks the component tree depth first, recursing into every child.
	 */
	void setComponent(JComponent aChild)
	{
		if(aChild instanceof JButton)
		{
			JButton btn = (JButton)aChild ;
			btn.setFocusPainted(false);
		}				

		if(aChild instanceof PassEnterTextField)
		{
			PassEnterTextField field = (PassEnterTextField)aChild;
			field.grabFocus();
		}				
		else if (aChild instanceof  CustomPasswordField)
		{
			CustomPasswordField pfield = (CustomPasswordField)aChild;
			pfield.grabFocus();
		}

		Component[] children = aChild.getComponents();

		for (Component comp: children)
		{
			setComponent((JComponent)comp);
		}

	}



	@Override
	public JDialog createDialog(Component aParent, String aTitle) throws HeadlessException {
		final JDialog dialog = super.createDialog(aParent, aTitle);

		if(CALSALINToImageView.isEnableWindowFadeEffects()) {
			// Opacity starts at 0, so the dialog is invisible when first shown. The WindowFader
			// started on windowOpened is given the child-window fade-in speed.
			AWTUtilities.setWindowOpacity(dialog, 0);
			dialog.addWindowListener(new WindowAdapter() {
				public void windowOpened(WindowEvent e) {
					// The focus and button setup runs only after the window is open and only on
					// this overload. The title-only overload below skips it.
					setComponent((JComponent) dialog.getContentPane());
					new WindowFader (true, CALSALINToImageView.getChildWindowFadeInSpeed(), dialog);
				}
			});
		}
		return dialog;
	}

	@Override
	public JDialog createDialog(String title) throws HeadlessException {
		final JDialog dialog = super.createDialog(title);

		if(CALSALINToImageView.isEnableWindowFadeEffects()) {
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
