package com.calsalin.pdftoimage.resources;

import com.calsalin.pdftoimage.CALSALINToImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.SwingWorker;

/**
 * SilentDownloader - download any file from Internet to hard drive.
 *
 */
public class SilentDownloader {

	/** The url. */
	private String url;

	/** The local path. */
	private String localPath;
	private DownloadWorker downloadWorker;
	private FileOutputStream fos;

	/**
	 * SilentDownloader constructor.
	 * @param url    URL to download
	 * @param localPath     local file path to save
	 */
	public SilentDownloader(String url, String localPath) {
		this.url = url;
		this.localPath = localPath;
		downloadWorker = new DownloadWorker();
	}

	/**
	 * Returns the worker that performs the download.
	 * @return DownloadWorker object
	 */
	public DownloadWorker getDownloadWorker() {
		return downloadWorker;
	}

	/**
	 * The Class DownloadWorker is an extending SwingWorker.
	 * Override background method.
	 */
	public class DownloadWorker extends SwingWorker<Void, Void> {

		@Override
		protected Void doInBackground() {

                // Both flags are cleared first so that an earlier failed download does not show as
                // an error for this one.
                CALSALINToImageView.setUpdateDownloadError(false);
                CALSALINToImageView.setGlobalDownloadError(false);

				URL sourceURL;
				URLConnection urlC;
				Boolean download = true;
				int fileSize = 0;
				int oneChar = 0;
				int currentSize = 0;
				int resumedSize = -1;
				InputStream inputStream = null;

				try {
					sourceURL = new URL(url);
					urlC = sourceURL.openConnection();
					inputStream = urlC.getInputStream();
					fos = new FileOutputStream(localPath);
					// fileSize in bytes (-1 when the reply has no length)
					fileSize = urlC.getContentLength();
					// If the stream ends before the reported length is reached, the file is
					// reopened and the bytes already written are skipped. The loop stops once the
					// byte count equals the content length (at the end of the stream for an unknown
					// length), and fails when a reopened stream brings nothing more.
					while (download) {
						while ((oneChar = inputStream.read()) != -1) {
							fos.write(oneChar);
							currentSize++;
							// Progress in percent: for example, 500 of 2000 bytes gives 25.
							double percent = (((double)currentSize / (double)fileSize) * (double)100);
							if (currentSize <= fileSize)
								setProgress((int)percent);
						}
						if (fileSize < 0 || currentSize == fileSize) {
							download = false;
						} else if (currentSize == resumedSize) {
							throw new IOException("The file ended before its size");
						} else {
							// stream ended early: reopen and skip the bytes already written
							resumedSize = currentSize;
							inputStream.close();
							inputStream = sourceURL.openStream();
							inputStream.skipNBytes(currentSize);
						}
					}                 

					fos.flush();
					fos.close();
					inputStream.close();

				} catch(Exception ex) {
                                    
					// An interrupt counts as an abort: the partial file is kept and neither error
					// flag is set. Any other exception sets both flags and deletes the partial
					// file.
					if ((ex instanceof InterruptedException)) {
						// download aborted					
					} else {
                                            CALSALINToImageView.setUpdateDownloadError(true);
                                            CALSALINToImageView.setGlobalDownloadError(true);
                                            // closed first: an open file can't be deleted on Windows
                                            try {
                                                if (fos != null)
                                                    fos.close();
                                            } catch (IOException e) {
                                            }
                                            File f = new File(localPath);
                                            f.delete();
                                            // download error!
					}
				
				} finally {
					// Progress is forced to 100 on success, error and abort alike, so listeners
					// always see the download end.
					setProgress(100);
					try {
						if (fos != null) {
							fos.flush();
							fos.close();
						}
						if (inputStream != null)
							inputStream.close();
					} catch (IOException e) {
					}
				}
				return null;
			}
	}

}
