/*
 * Checks a remote server for a newer release of the application and, depending on the two flags,
 * offers, downloads or records the update. The constructor does all the work. It posts the product
 * name, a generated key and the text produced from that key as a form-encoded body. It then scans
 * the reply for CurrentVersion and DownloadURL lines and compares the server version with the
 * running one as decimal numbers. In interactive mode it asks the user and drives a
 * VisualDownloader through download flags shared on CALSALINToImageView; in silent mode it stores
 * the newer-version data unless onlyCheck is set.
 */
package com.calsalin.pdftoimage.resources;

import com.calsalin.pdftoimage.CALSALINToImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ApplicationUpdater {

	/**
	 * silentMode suppresses every dialog, including the error and "no updates" messages; onlyCheck
	 * matters only in silent mode, where it stops the newer-version data from being stored.
	 */
	public ApplicationUpdater(JFrame parent, boolean silentMode, boolean onlyCheck) {

		try {
			TextGenerator textGenerator = new TextGenerator(silentMode);
			String publicKey = textGenerator.generateKey();
			// The same key is both passed to getText and sent to the server as public_key.
			String encryptedData = textGenerator.getText(publicKey);

			String data = URLEncoder.encode("product_name", "UTF-8") + "=" + URLEncoder.encode(CALSALINToImageView.getProductName(), "UTF-8");
			data += "&" + URLEncoder.encode("public_key", "UTF-8") + "=" + URLEncoder.encode(publicKey, "UTF-8");
			data += "&" + URLEncoder.encode("data", "UTF-8") + "=" + URLEncoder.encode(encryptedData, "UTF-8");
			URL url = new URL("http://updates.example/requests/updates.php");
			URLConnection conn = url.openConnection();
			// setDoOutput must be set before getOutputStream is called; for an HTTP URL this makes
			// the request a POST carrying the body written below.
			conn.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write(data);
			wr.flush();

			String currentVersion = "";
			String downloadURL = "";
			// Get the response.
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String versionKey = "CurrentVersion";
			String urlKey = "DownloadURL";
			String inputLine;
			GetVariableValue value = new GetVariableValue();
			// Lines are matched by prefix only, so if a key appears on several lines the last one
			// wins, and a missing key leaves its value as the empty string.
			while((inputLine = rd.readLine()) != null) {
				if (inputLine.startsWith(versionKey)) {
					currentVersion = value.getVariableValue(versionKey, inputLine);
				}

				if (inputLine.startsWith(urlKey)) {
					downloadURL = value.getVariableValue(urlKey, inputLine);
				}
			}
			wr.close();
			rd.close();

			// Process the server response's values.
			boolean haveNewVersion = false;
			try {
				// Versions compare as floats, so a server "2.1" against an app "2.05" counts as
				// newer. An empty or non-numeric version throws NumberFormatException, which is
				// rethrown and ends in the generic catch with the "no server response" message.
				float appVersion = Float.valueOf(CALSALINToImageView.getAppVersion());
				float serverVersion = Float.valueOf(currentVersion);
				if (appVersion < serverVersion) {
					haveNewVersion = true;
				}
			} catch (Exception e) {
				// no version in the answer: the check failed (reported below)
				throw e;
			}

			if (haveNewVersion) {
				// Create a temporary file path for download.
				String applicationWorkingDir = System.getProperty("user.dir");
				String fileSeparator = System.getProperty("file.separator");
				String newFilePath = applicationWorkingDir + fileSeparator + "Temp" + fileSeparator;
				int index = downloadURL.lastIndexOf("/");
				// The file is named after the last segment of the download URL; a URL ending in
				// /setup.exe gives user.dir/Temp/setup.exe.
				String fileName = downloadURL.substring(index + 1);
				newFilePath += fileName;
				File downloadFile = new File(newFilePath);
				
				if (!silentMode) {
					// Option pane message.
					String message = "<html>A newer software version <b>" + currentVersion + "</b> is available!<br />";
					message += "Would you like to update it now?<br /><br />";
					message += "Note: <b>Free Lifetime Updates!</b><br /><br /></html>";
					
					// Show the Yes/No dialog.
					JFadeOptionPane jFadeOptionPane = new JFadeOptionPane(parent, "Newer version available", new Object[] {message}, JOptionPane.YES_NO_OPTION, null);
					boolean update = false;
					try {
						int userDecision = (Integer) jFadeOptionPane.getValue();
						if ((userDecision == JOptionPane.YES_OPTION)) {
							update = true;
						}
				
						// Download the application update.
						if (update) {
							// The downloading flag is shared, so a request made while a download
							// runs only shows the background notice instead of starting a second
							// one.
							if (!CALSALINToImageView.getUpdateDownloading()) {
								CALSALINToImageView.setUpdateDownloading(true);

								VisualDownloader downloader = new VisualDownloader(parent, "Downloading software updates...",
										downloadURL, newFilePath, true);
								downloader.pack();
								downloader.setLocationRelativeTo(parent);

								// Start download!
								CALSALINToImageView.setUpdateCancelDownload(false);
								CALSALINToImageView.setUpdateDownloadError(false);
								downloader.download();
								downloader.setVisible(true);
								CALSALINToImageView.setUpdateDownloading(false);
								
								if (CALSALINToImageView.getUpdateDownloadError()) {
									downloadFile.delete();
									new JFadeOptionPane(parent, "Error", new Object[] {"Download error!"},
											JOptionPane.DEFAULT_OPTION, "err");
								}
								if (CALSALINToImageView.getUpdateCancelDownload()) {
									downloadFile.delete();
								}
							}
							else
								new JFadeOptionPane(parent, "Software updates", new Object[] {"Downloading in the background..."},
										JOptionPane.DEFAULT_OPTION, "info");
						}
					} catch (NullPointerException e) {}
				}
				else if (!onlyCheck) {
					//// Data needed for the auto-update process.
					CALSALINToImageView.setNewerVersionData(currentVersion, downloadURL, newFilePath);
				}
				
			}
			else {
				// The user is using the latest version.
				if (!silentMode)
					new JFadeOptionPane(parent, "Server response", new Object[] {"No software updates found!"},
							JOptionPane.DEFAULT_OPTION, "info");
			}

		} catch (IOException e) {
			// Network and stream failures land here; any other exception, including an unparsable
			// version, falls to the next catch.
			if (!silentMode) {
				new JFadeOptionPane(parent, "Request error", new Object[] {"The requested resource is currently unavailable!"},
						JOptionPane.DEFAULT_OPTION, "err");
			}
		} catch (Exception e) {
			if (!silentMode) {
				new JFadeOptionPane(parent, "Request error", new Object[] {"There is no server response!"},
						JOptionPane.DEFAULT_OPTION, "err");
			}
		}
	}

}
