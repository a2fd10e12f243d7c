/*
 * Copies a text stream, line by line on its own thread, into the log and optionally into an
 * information file. The constructor stores the settings and reconfigures log4j with a console
 * appender and a LogTextArea appender that share one pattern; run then reads until the stream
 * ends. When a file name is given, the file is recreated. Unless singleOutputSizes is set, the
 * file starts with a comment header and skips lines beginning with "Version: " or "Class: ".
 */
package com.calsalin.pdftoimage.resources;

import com.calsalin.pdftoimage.CALSALINToImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class ProcessHandler extends Thread {

	private InputStream inpStr;
	private String strType;
	private boolean showOutput;
	private String outputInfoFileName;
	private boolean singleOutputSizes;
	private Logger logger;

	/**
	 * strType is used only to label the message logged when reading or writing fails.
	 */
	public ProcessHandler(InputStream inpStr, String strType, Boolean showOutput, String outputInfoFileName, boolean singleOutputSizes) {
		logger = Logger.getLogger(this.getClass().getName());
		this.inpStr = inpStr;
		this.strType = strType;
		this.showOutput = showOutput;
		this.outputInfoFileName = outputInfoFileName;
		this.singleOutputSizes = singleOutputSizes;

		//// Configure log4j.
		Properties logProperties = new Properties();

		//// Root logger
		logProperties.put("log4j.rootLogger", "INFO, CONSOLE, TEXTAREA");

        //// CONSOLE
        logProperties.put("log4j.appender.CONSOLE", "org.apache.log4j.ConsoleAppender");
        // Set the layout
        logProperties.put("log4j.appender.CONSOLE.layout", "org.apache.log4j.PatternLayout");
        // Set the log format
        logProperties.put("log4j.appender.CONSOLE.layout.ConversionPattern", "%d{dd MMM yyyy - HH:mm:ss} %5.5p:   %m%n");

        //// TEXTAREA
        logProperties.put("log4j.appender.TEXTAREA", "com.calsalin.pdftoimage.resources.LogTextArea");
        // Set the layout
        logProperties.put("log4j.appender.TEXTAREA.layout", "org.apache.log4j.PatternLayout");
        // Set the log format
        logProperties.put("log4j.appender.TEXTAREA.layout.ConversionPattern", "%d{dd MMM yyyy - HH:mm:ss} %5.5p:   %m%n");

		// PropertyConfigurator applies these settings to the whole log4j hierarchy, so each new
		// handler reconfigures the shared root logger.
		PropertyConfigurator.configure(logProperties);
    }

	@Override
    public void run() {
		BufferedReader buffRd = null;
		FileWriter fwr = null;
		File f = null;

		try {
			InputStreamReader inpStrd = new InputStreamReader(inpStr);
			buffRd = new BufferedReader(inpStrd);
			String line = null;
			String newline = System.getProperty("line.separator");
			boolean infoToFile = false;
			
			if (outputInfoFileName != null) {
				f = new File(outputInfoFileName);
				// The file is deleted and then opened with append off, so it holds only this run's
				// output.
				f.delete();
				fwr = new FileWriter(f, false);
				infoToFile = true;
				
				if (!singleOutputSizes) {
					fwr.write("# --------------------------------------------------------" + newline);
					fwr.write("# " + CALSALINToImageView.getProductName() + " " + CALSALINToImageView.getAppVersion() + newline);
					fwr.write("# Image properties information file" + newline);
					fwr.write("# (c) 2010-" + CALSALINToImageView.getSoftwareReleaseYear() + ", " + CALSALINToImageView.getMainWebsite()  + newline);
					fwr.write("# --------------------------------------------------------" + newline + newline);
				}
			} 

			while ((line = buffRd.readLine()) != null) {
				if (showOutput) {       
					// Lines are logged at error level, which is above the INFO threshold of the
					// root logger, so they reach both appenders.
					logger.error(line);
				}
				if (infoToFile) {
					if (!singleOutputSizes) {
						// The line is trimmed only for this test; the written line keeps its
						// original spacing.
						if (!line.trim().startsWith("Version: ") && !line.trim().startsWith("Class: ")) {
							fwr.write(line + newline);
						}
					}
					else {
						fwr.write(line + newline);
					}
				}
			}
		} catch (Exception ex) {
			logger.error("Process " + strType + " output could not be read or saved: " + ex.getMessage());
		} finally{
			// The reader and the writer are closed in finally, so the file is flushed and closed
			// even when reading stopped with an exception.
			try {
				buffRd.close();
				if (fwr != null) {
					fwr.flush();
					fwr.close();
					fwr = null;
				}
			} catch (IOException ex) {
				try {
					fwr.flush();
					fwr.close();
				} catch (IOException e) {}
			}
		}
    }
}
