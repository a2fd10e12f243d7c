package com.calsalin.pdftoimage.resources;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Opens a web address or a local file in the system's web browser. The desktop's own browser is
 * used where Java supports it; otherwise xdg-open is started, which opens the user's preferred
 * browser on Linux desktops.
 */
public class BrowserLauncher {

	public void openURL(String url, JFrame frame) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
			} else {
				new ProcessBuilder("xdg-open", url).start();
			}
		} catch (Exception ex) {
			new JFadeOptionPane(frame, "Web browser", new Object[]{
				"Error attempting to launch web browser:\n" + url + "\n\n"}, JOptionPane.DEFAULT_OPTION, "err");
		}
	}

	public void openLocalFile(String path, JFrame frame) {
		// A local file is opened as a file: address, so the browser shows it like a web page.
		openURL(new File(path).toURI().toString(), frame);
	}
}
