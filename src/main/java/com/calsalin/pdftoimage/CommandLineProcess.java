package com.calsalin.pdftoimage;

import com.calsalin.pdftoimage.resources.ConversionController;
import com.calsalin.pdftoimage.resources.ConversionVector;
import com.calsalin.pdftoimage.resources.GetVariableValue;
import com.calsalin.pdftoimage.resources.IsRealCanWriteFolder;
import com.calsalin.pdftoimage.resources.OpenOutputProfileDialog;
import com.calsalin.pdftoimage.resources.OutputProfileDatas;
import com.calsalin.pdftoimage.resources.ReadFromPDFList;
import com.calsalin.pdftoimage.resources.TextGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class CommandLineProcess {
	/**
	 * Configured in the constructor before its first use, so every message goes to the console
	 * with the pattern set there.
	 */
	private Logger logger = Logger.getLogger(this.getClass().getName());
	/**
	 * Set by the parameter parsing. outputProfileName stays null when no -outputprofile was given,
	 * and later code tests exactly that.
	 */
	private String source, localPath, outputDir, password, outputProfileName = null,
			listFile;
	/**
	 * Parameter keys without their leading dash or trailing equals sign; the parsing builds
	 * "-key=" and ":::key=" from them. exeAppName appears only in the usage text.
	 */
	private final String exeAppName = "CALSALINToImageConsole", 
			sourceFile = "sourcefile", outputFolder = "outputfolder",
			sourceList = "sourcelist", sourceFilePassword = "password",
			outputProfile= "outputprofile";
	/**
	 * Most conversion modes replace this with a fresh instance before use.
	 */
	private OutputProfileDatas outputProfileDatas = null;

	/**
	 * Expects args[0] to be "starter" and args[1] to be "cl"; the user's parameters start at
	 * args[2].
	 */
	public CommandLineProcess(String args[]) {

		// Log4j is configured in code, with a console appender only, and this must happen before
		// ShowAppInfoHeader logs anything.
		Properties props = new Properties();
		props.put("log4j.rootLogger", "INFO, CONSOLE");
		props.put("log4j.appender.CONSOLE", "org.apache.log4j.ConsoleAppender");
		props.put("log4j.appender.CONSOLE.layout",
				"org.apache.log4j.PatternLayout");
		props.put("log4j.appender.CONSOLE.layout.ConversionPattern",
				"%d{dd MMM yyyy - HH:mm:ss} %5.5p:   %m%n");
		PropertyConfigurator.configure(props);

		// In the test phase the raw arguments are echoed unchanged, before any rewriting.
		if (CALSALINToImageView.getApplicationTestPhase()) {
			System.out.println("Application is in testing phase...");
			System.out.println("args.length=" + args.length);
			for (int i = 0; i < args.length; i++) {
				System.out.println("args[" + i + "]: " + args[i]);
			}
			System.out.println();
		}

		ShowAppInfoHeader();

		// ShowCommandLineUsage never returns because it exits the JVM. Checking the length first
		// therefore keeps args[0] to args[2] from being read out of range.
		if (args.length < 3) {
			ShowCommandLineUsage();
		}

		if (!args[0].equals("starter")) {
			ShowCommandLineUsage();
		}

		if (!args[1].equals("cl")) {
			ShowCommandLineUsage();
		}

		if (args[2].equals("-help")) {
			ShowCommandLineUsage();
		} else {
			/* check if Ghostscript is available */
			if (CALSALINToImageView.getGhostscriptPath().equals("")) {
				logger.info("");
				logger.error("Ghostscript could not be found on your system!");
				logger.error("Please set Ghostscript options with the GUI's system preferences window.");
				logger.info("");
				// Exits before any download, so there are no temp files to clean yet.
				System.exit(1);
			}

			// The arguments are joined and then split again because a value containing spaces
			// arrives as several elements, e.g. -outputfolder=C:\example images comes in as
			// "-outputfolder=C:\example" and "images".
			String argumentsLiteral = "";

			for (int i = 2; i < args.length; i++) {
				// Each known "-key=" prefix becomes a ":::key=" marker, so after joining the
				// markers show where each parameter begins. For example, "-sourcefile=a.pdf"
				// becomes ":::sourcefile=a.pdf", while "images" stays as it is.
				args[i] = args[i].replaceFirst("-" + sourceFile + "=", ":::"
						+ sourceFile + "=");
				args[i] = args[i].replaceFirst("-" + outputFolder + "=", ":::"
						+ outputFolder + "=");
				args[i] = args[i].replaceFirst("-" + sourceList + "=", ":::"
						+ sourceList + "=");
				args[i] = args[i].replaceFirst("-" + sourceFilePassword + "=", ":::"
						+ sourceFilePassword + "=");
				args[i] = args[i].replaceFirst("-" + outputProfile + "=", ":::"
						+ outputProfile + "=");

				if (CALSALINToImageView.getApplicationTestPhase()) {
					System.out.println("args[" + i + "]: " + args[i]);
				}
				// Adds a space after each element, which rebuilds values that the shell split on
				// spaces.
				argumentsLiteral += args[i] + " ";
			}

			if (CALSALINToImageView.getApplicationTestPhase()) {
				System.out.println("argumentsLiteral: " + argumentsLiteral);
			}

			// Example: ":::sourcefile=a.pdf :::outputfolder=C:\example images " splits into "",
			// "sourcefile=a.pdf " and "outputfolder=C:\example images ". Trimming and adding "-"
			// gives "-", "-sourcefile=a.pdf" and "-outputfolder=C:\example images".
			String[] pPreArray = argumentsLiteral.split(":::");
			for (int i = 0; i < pPreArray.length; i++) {
				pPreArray[i] = "-" + pPreArray[i].trim();
			}

			// Element 0 holds any text before the first marker and is dropped. When no marker was
			// found, pPreArray has one element, pArray is empty and the else branch below exits.
			String pArray[] = new String[pPreArray.length - 1];

			if (pPreArray.length > 1) {
				for (int i = 1; i < pPreArray.length; i++) {
					pArray[i - 1] = pPreArray[i];
					if (CALSALINToImageView.getApplicationTestPhase()) {
						System.out.println("pArray[" + (i - 1) + "]: "
								+ pArray[i - 1]);
					}
				}
			} else {
				ShowCommandLineUsage();
			}

			// Every parameter must start with a known key and carry a value of at least one
			// character. The length test adds 2 for the dash and the equals sign: "-password=" has
			// length 10 = 8 + 2 and is rejected, while "-password=x" has length 11 and passes.
			for (int i = 0; i < pArray.length; i++) {
				if (!(pArray[i].startsWith("-" + sourceFile + "=") && pArray[i]
						.length() > sourceFile.length() + 2)
						&& !(pArray[i].startsWith("-" + sourceList + "=") && pArray[i]
								.length() > sourceList.length() + 2)
						&& !(pArray[i].startsWith("-" + sourceFilePassword + "=") && pArray[i]
								.length() > sourceFilePassword.length() + 2)
						&& !(pArray[i].startsWith("-" + outputFolder + "=") && pArray[i]
								.length() > outputFolder.length() + 2)
						&& !(pArray[i].startsWith("-" + outputProfile + "=") && pArray[i]
								.length() > outputProfile.length() + 2)) {

					ShowCommandLineUsage();
				}

			}

			// check parameters
			boolean paramError = true;
			GetVariableValue getParam = new GetVariableValue();

			/*
			 * command-line parameters
			 * CALSALINToImageConsole -sourcefile=c:\example.pdf
			 * CALSALINToImageConsole -sourcefile=c:\example.pdf
			 * -password=youpassword
			 * CALSALINToImageConsole -sourcefile=c:\example.pdf
			 * -outputfolder="C:\example images"
			 * CALSALINToImageConsole -sourcefile=c:\example.pdf
			 * -password=youpassword -outputfolder="C:\example images"
			 * CALSALINToImageConsole -sourcefile=c:\example.pdf
			 * -password=youpassword -outputprofile=profile name
			 * CALSALINToImageConsole -sourcefile=c:\example.pdf
			 * -outputprofile=profile name
			 * CALSALINToImageConsole -sourcelist=list name.lst
			 * -outputprofile=profile name
			 */
			// variables
			source = getParam.getVariableValue(sourceFile, pArray[0], true);
			// Mode code: 1 source only, 4 with password, 2 with output folder, 5 with password and
			// folder, 3 with profile, 6 with password and profile, 7 list with profile. Later code
			// uses "mode < 7" to separate single-file mode from list mode.
			int mode = 0;

			// CALSALINToImageConsole -sourcefile=c:\example.pdf
			if (pArray.length == 1 && pArray[0].startsWith("-" + sourceFile + "=")
					&& pArray[0].toLowerCase().endsWith(".pdf")) {

				// source is not online
				if (!source.startsWith("http://") && !source.startsWith("ftp://")) {
					// Mode 1 accepts only local paths. An online source with no other parameter
					// leaves paramError true and ends in the usage text.
					mode = 1;
					paramError = false;
				}

			} // CALSALINToImageConsole -sourcefile=c:\example.pdf
			// -password=youpassword
			if (pArray.length == 2 && pArray[0].startsWith("-" + sourceFile + "=")
					&& pArray[0].toLowerCase().endsWith(".pdf")
					&& pArray[1].startsWith("-" + sourceFilePassword + "=")) {

				// source is not online
				if (!source.startsWith("http://") && !source.startsWith("ftp://")) {

					// Like mode 1, this password-only form is accepted for local sources only.
					mode = 4;
					password = getParam.getVariableValue(sourceFilePassword,
							pArray[1], true);
					paramError = false;

				} // end of if (!source.startsWith("http://"))

			} // end of if -password=youpassword
			// CALSALINToImageConsole -sourcefile=c:\example.pdf
			// -outputfolder="C:\example images"
			else if (pArray.length == 2 && pArray[0].startsWith("-" + sourceFile + "=")
					&& pArray[0].toLowerCase().endsWith(".pdf")
					&& pArray[1].startsWith("-" + outputFolder + "=")) {
				// Mode 2 accepts local and online sources; an online one is downloaded later.
				mode = 2;
				outputDir = getParam.getVariableValue(outputFolder, pArray[1],
						true);
				paramError = false;

			}// end of if -outputfolder="C:\example images"
			// CALSALINToImageConsole -sourcefile=c:\example.pdf
			// -outputprofile=profile name
			else if (pArray.length == 2 && pArray[0].startsWith("-" + sourceFile + "=")
					&& pArray[0].toLowerCase().endsWith(".pdf")
					&& pArray[1].startsWith("-" + outputProfile + "=")) {

				// Mode 3 takes both its output folder and its settings from the named profile.
				mode = 3;
				outputProfileName = getParam.getVariableValue(outputProfile,
						pArray[1], true);
				paramError = false;

			}// end of if -outputprofile=profile name
			// CALSALINToImageConsole -sourcefile=c:\example.pdf
			// -password=youpassword -outputfolder="C:\example images"
			else if (pArray.length == 3 && pArray[0].startsWith("-" + sourceFile + "=")
					&& pArray[0].toLowerCase().endsWith(".pdf")
					&& pArray[1].startsWith("-" + sourceFilePassword + "=")
					&& pArray[2].startsWith("-" + outputFolder + "=")) {

				// Parameter order is fixed here: the password must come before the output folder.
				mode = 5;
				password = getParam.getVariableValue(sourceFilePassword,
						pArray[1], true);
				outputDir = getParam.getVariableValue(outputFolder, pArray[2],
						true);
				paramError = false;

			} // end of if -password=youpassword
			// -outputfolder="C:\example images"
			// CALSALINToImageConsole -sourcefile=c:\example.pdf
			// -password=youpassword -outputprofile=profile name
			else if (pArray.length == 3 && pArray[0].startsWith("-" + sourceFile + "=")
					&& pArray[0].toLowerCase().endsWith(".pdf")
					&& pArray[1].startsWith("-" + sourceFilePassword + "=")
					&& pArray[1].length() > sourceFilePassword.length() + 2
					&& pArray[2].startsWith("-" + outputProfile + "=")) {

				// The non-empty password test repeats the rule already enforced by the loop above.
				mode = 6;
				password = getParam.getVariableValue(sourceFilePassword,
						pArray[1], true);
				outputProfileName = getParam.getVariableValue(outputProfile,
						pArray[2], true);
				paramError = false;

			}// end of if -password=youpassword -outputprofile=profile name
			// CALSALINToImageConsole -sourcelist=list name.lst -outputprofile=profile
			// name
			else if (pArray.length == 2 && pArray[0].startsWith("-" + sourceList + "=")
					&& pArray[0].toLowerCase().endsWith(".lst")
					&& pArray[1].startsWith("-" + outputProfile + "=")) {
				// List mode needs a file ending in .lst and always takes a profile.
				mode = 7;
				listFile = getParam.getVariableValue(sourceList, pArray[0], true);
				outputProfileName = getParam.getVariableValue(outputProfile,
						pArray[1], true);
				paramError = false;
			}

			// paramError stays true for every combination not matched above, e.g. a reordered
			// parameter list or an online source given alone.
			if (paramError) {
				ShowCommandLineUsage();
			}

			// check output profile name
			if (outputProfileName != null && mode < 7) {
				// Returns null when the name is not among the profiles CALSALINToImageView knows
				// about.
				String oip = getOutputProfilePath(outputProfileName);
				if (oip != null) {
					outputProfileDatas = new OutputProfileDatas();
					// The profile path and outputProfileDatas are passed to
					// OpenOutputProfileDialog; the checks below then read outputProfileDatas.
					new OpenOutputProfileDialog(oip, outputProfileDatas, false);

					// check datas
					if (!outputProfileDatas.isThereRealSpecialOutput()) {
						// A non-empty base folder must be writable. An empty one leads to the
						// source's own folder, which cannot exist for an online source, so that
						// case always stops.
						if (!outputProfileDatas.getOutputBaseFolderPath().equals("")) {
							if (!isWritableFolder(outputProfileDatas
									.getOutputBaseFolderPath())) {
								loggerCantWritableFolder();
							}
						} else {
							if (!source.startsWith("http://")
									&& !source.startsWith("ftp://")) {
								File f = new File(source);
								IsRealCanWriteFolder Check = new IsRealCanWriteFolder(
										f.getParentFile());
								if (!Check.IsRealCanWriteFolder()) {
									loggerCantWritableFolder();
								}
							} else {
								loggerCantWritableFolder();
							}
						}
					} else {
						// When the profile defines a special output, only that output's
						// writability is checked and the base folder is ignored.
						if (!outputProfileDatas.isWritableSpecialOutput()) {
							loggerCantCreateSpecialOutput();
						}
					}

				} else {
					loggerCantFindOutputProfile(outputProfileName);
				}
			}

			logger.info("");
			// Printed only after every argument and profile check has passed.
			logger.info("Thank you for choosing "
					+ CALSALINToImageView.getProductName() + " "
					+ CALSALINToImageView.getAppVersion() + ".");

			// Conversion
			ConversionController conversionController = new ConversionController();
			ConversionVector conversionVector = new ConversionVector();

			if (mode < 7) {
				switch (mode) {

				// CALSALINToImageConsole -sourcefile=c:\example.pdf
				case 1:
					// Without an output folder the images go beside the source, so the source's
					// parent folder must be writable. The conversion gets an empty
					// OutputProfileDatas.
					if (canReadFile(source)) {
						File f = new File(source);
						// source's parent folder must be writable
						IsRealCanWriteFolder Check = new IsRealCanWriteFolder(
								f.getParentFile());
						if (Check.IsRealCanWriteFolder()) {
							
							// For a local file both arguments are the same path. Online cases pass
							// the URL first and the downloaded temp path second.
							conversionVector.SetVector(source, source);
							conversionController.startConversionThread(
									conversionVector, new OutputProfileDatas(),
									logger);
						} else {
							loggerCantWritableFolder();
						}
					} else {
						loggerCantReadSource();
					}
					break;
				// CALSALINToImageConsole -sourcefile=c:\example.pdf
				// -password=youpassword
				case 4:
					// Same checks as mode 1, with the password passed as a third argument to
					// SetVector.
					if (canReadFile(source)) {
						File f = new File(source);
						// source's parent folder must be writable
						IsRealCanWriteFolder Check = new IsRealCanWriteFolder(
								f.getParentFile());
						if (Check.IsRealCanWriteFolder()) {
							conversionVector.SetVector(source, source, password);
							conversionController.startConversionThread(
									conversionVector, new OutputProfileDatas(),
									logger);
						} else {
							loggerCantWritableFolder();
						}
					} else {
						loggerCantReadSource();
					}

					break;
				// CALSALINToImageConsole -sourcefile=c:\example.pdf
				// -outputfolder="C:\example images"
				case 2:
					// source is online
					if (source.startsWith("http://") || source.startsWith("ftp://")) {
						// The output folder is checked before downloading, so nothing is fetched
						// when it cannot be used.
						if (isWritableFolder(outputDir)) {
							logger.info("");
							String localURL = getLocalName(source);
							// A failed download has already been logged by downloader; SystemExit
							// only cleans temp files and exits with 1.
							if (downloader(source, localURL)) {
								CALSALINToImageView.addToTempVector(localURL);
								conversionVector.SetVector(source, localURL);

								// The profile settings here contain only the base folder given by
								// -outputfolder.
								outputProfileDatas = new OutputProfileDatas();
								outputProfileDatas
										.setOutputBaseFolderPath(outputDir);

								conversionController.startConversionThread(
										conversionVector, outputProfileDatas,
										logger);
							} else {
								SystemExit();
							}
						} else {
							loggerCantWritableFolder();
						}
					// check output folder
					} else if (canReadFile(source)) {
						// isWritableFolder may create the folder as a side effect.
						if (isWritableFolder(outputDir)) {
							conversionVector.SetVector(source, source);
							outputProfileDatas = new OutputProfileDatas();
							outputProfileDatas.setOutputBaseFolderPath(outputDir);
							conversionController.startConversionThread(
									conversionVector, outputProfileDatas, logger);
						} else {
							loggerCantWritableFolder();
						}
					} else {
						loggerCantReadSource();
					}
					break;
				// CALSALINToImageConsole -sourcefile=c:\example.pdf
				// -password=youpassword -outputfolder="C:\example images"
				case 5:
					// source is online
					if (source.startsWith("http://") || source.startsWith("ftp://")) {
						// Same flow as mode 2, with the password passed on to SetVector.
						if (isWritableFolder(outputDir)) {
							String localURL = getLocalName(source);
							logger.info("");
							if (downloader(source, localURL)) {
								CALSALINToImageView.addToTempVector(localURL);
								conversionVector.SetVector(source, localURL,
										password);

								outputProfileDatas = new OutputProfileDatas();
								outputProfileDatas
										.setOutputBaseFolderPath(outputDir);

								conversionController.startConversionThread(
										conversionVector, outputProfileDatas,
										logger);
							} else {
								SystemExit();
							}
						} else {
							loggerCantWritableFolder();
						}
					// source is not online
					} else if (canReadFile(source)) {

						if (isWritableFolder(outputDir)) {
							conversionVector.SetVector(source, source, password);
							outputProfileDatas = new OutputProfileDatas();
							outputProfileDatas.setOutputBaseFolderPath(outputDir);
							conversionController.startConversionThread(
									conversionVector, outputProfileDatas, logger);
						} else {
							loggerCantWritableFolder();
						}
					} else {
						loggerCantReadSource();
					}
					break;
				// CALSALINToImageConsole -sourcefile=c:\example.pdf
				// -outputprofile=profile name
				case 3:
					// The pre-check above has already exited if the name was unknown, so oip is
					// not null here.
					String oip = getOutputProfilePath(outputProfileName);
					outputProfileDatas = new OutputProfileDatas();
					new OpenOutputProfileDialog(oip, outputProfileDatas, true);

					// source is online
					if (source.startsWith("http://") || source.startsWith("ftp://")) {
						String localURL = getLocalName(source);
						logger.info("");
						if (downloader(source, localURL)) {
							CALSALINToImageView.addToTempVector(localURL);
							conversionVector.SetVector(source, localURL);
							conversionController.startConversionThread(
									conversionVector, outputProfileDatas, logger);
						} else {
							SystemExit();
						}
						// source is not online
					} else if (canReadFile(source)) {

						// With a profile, the source folder does not have to be writable, since
						// the profile checks above decided where the output goes.
						conversionVector.SetVector(source, source);
						conversionController.startConversionThread(
								conversionVector, outputProfileDatas, logger);
					} else {
						loggerCantReadSource();
					}
					break;
				// CALSALINToImageConsole -sourcefile=c:\example.pdf
				// -password=youpassword -outputprofile=profile name
				case 6:
					// oip was declared in case 3; all cases of a switch share one scope in Java,
					// so it is only reassigned here.
					oip = getOutputProfilePath(outputProfileName);
					outputProfileDatas = new OutputProfileDatas();
					new OpenOutputProfileDialog(oip, outputProfileDatas, true);

					// source is online
					if (source.startsWith("http://") || source.startsWith("ftp://")) {
						String localURL = getLocalName(source);
						logger.info("");
						if (downloader(source, localURL)) {
							CALSALINToImageView.addToTempVector(localURL);
							conversionVector.SetVector(source, localURL, password);
							conversionController.startConversionThread(
									conversionVector, outputProfileDatas, logger);
						} else {
							SystemExit();
						}
						// source is not online
					} else if (canReadFile(source)) {
						conversionVector.SetVector(source, source, password);
						conversionController.startConversionThread(
								conversionVector, outputProfileDatas, logger);
					} else {
						loggerCantReadSource();
					}
					break;
				}
				// CALSALINToImageConsole -sourcelist=list name.lst
				// -outputprofile=profile name
			} else {
				// List mode checks the profile only here, because mode 7 skips the earlier
				// pre-check.
				String oip = getOutputProfilePath(outputProfileName);
				if (oip != null) {
					outputProfileDatas = new OutputProfileDatas();
					new OpenOutputProfileDialog(oip, outputProfileDatas, true);

					// check datas
					boolean forcedOutput = false;
					File fList = new File(listFile);
					if (fList.canRead()) {
						List vec;
						ReadFromPDFList read = new ReadFromPDFList(
								new File(fList.toString()));
						// Each element is a List for one line of the list file: index 0 is the
						// source, and the optional indexes 1 to 3 are password, page scope and
						// range, as read below.
						vec = read.getVector();
						if (vec != null) {
							// This first pass only sets forcedOutput. It becomes true when any
							// entry is online or its local folder is not writable, and in that
							// case the profile must supply a writable output folder.
							for (int n = 0; n < vec.size(); n++) {
								List lineVector = (List) vec.get(n);
								String sourcePDFName = (String) lineVector.get(0);

								if (!sourcePDFName.toLowerCase()
										.startsWith("http://")
										&& !sourcePDFName.toLowerCase()
												.startsWith("ftp://")) {

									IsRealCanWriteFolder Check = new IsRealCanWriteFolder(
											new File(sourcePDFName)
													.getParentFile());
									if (!Check.IsRealCanWriteFolder()) {
										forcedOutput = true;
									}
								} else {
									forcedOutput = true;
								}

							}

							if (!outputProfileDatas.isThereRealSpecialOutput()) {
								// A non-empty base folder must be writable. An empty one is
								// allowed only when every entry's own folder can take the output.
								if (!outputProfileDatas.getOutputBaseFolderPath().equals("")) {
									if (!isWritableFolder(outputProfileDatas
											.getOutputBaseFolderPath())) {
										loggerCantWritableFolder();
									}
								} else if (forcedOutput) {
									loggerCantWritableFolder();
								}
							} else {
								if (!outputProfileDatas.isWritableSpecialOutput()) {
									loggerCantCreateSpecialOutput();
								}
							}
						} else {
							// A null list counts as empty. This is the only path in this class
							// that exits with status 0.
							logger.info("");
							logger.info("The PDF file list in the sourcelist file is empty:");
							logger.info(" " + listFile);
							logger.info("");
							CALSALINToImageView.CleanTemp();
							System.exit(0);
						}
					} else {
						// source is set to the list file so that loggerCantReadSource prints the
						// list path.
						source = listFile;
						loggerCantReadSource();
					}

					// The list is read a second time, now to build the conversion entries.
					ReadFromPDFList read = new ReadFromPDFList(
							new File(fList.toString()));
					List vec = read.getVector();
					for (int n = 0; n < vec.size(); n++) {
						List lineVector = (List) vec.get(n);
						String sourcePDF = (String) lineVector.get(0);

						// get password
						String passw;
						// Missing trailing columns become null; e.g. a line holding only a path
						// gives null password, scope and range.
						if (lineVector.size() > 1) {
							passw = (String) lineVector.get(1);
						} else {
							passw = null;
						}

						// get page scope
						String sScope = null;
						if (lineVector.size() > 2) {
							sScope = (String) lineVector.get(2);
						}

						// get range
						String sRange = null;
						if (lineVector.size() > 3) {
							sRange = (String) lineVector.get(3);
						}

						// check
						if (sourcePDF.toLowerCase().endsWith(".pdf")) {
							// source is online
							if (sourcePDF.toLowerCase().startsWith("http://")
									|| sourcePDF.toLowerCase().startsWith("ftp://")) {
								// Entries not ending in .pdf, unreadable local files and failed
								// downloads are skipped without exiting, so one bad line does not
								// stop the rest.
								logger.info("");
								String localURL = getLocalName(sourcePDF);
								if (downloader(sourcePDF, localURL)) {
									CALSALINToImageView.addToTempVector(localURL);
									conversionVector.SetVector(sourcePDF,
											localURL, passw, sScope, sRange, 0, -1);
								}
								// source is not online
							} else if (canReadFile(sourcePDF)) {
								conversionVector.SetVector(sourcePDF, sourcePDF,
										passw, sScope, sRange, 0, -1);
							}
						}

					}// end of for (int n = 0; n < vec.size(); n++)

					// A null result from getConversionVector logs an error and returns normally
					// instead of starting the thread.
					if (conversionVector.getConversionVector() != null) {
						conversionController.startConversionThread(
								conversionVector, outputProfileDatas, logger);
					} else {
						logger.info("");
						logger.error("Conversion process could not started!");
					}

				} else {
					loggerCantFindOutputProfile(outputProfileName);
				}

			}

		}

	}

	/**
	 * Relies on File.canRead, which is false for a missing path.
	 */
	private boolean canReadFile(String fileName) {
		File f = new File(fileName);
		if (f.canRead()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * mkdirs returns true only when it has just created the folder, and that counts as writable
	 * without another check. Otherwise, when the folder already existed or could not be made,
	 * IsRealCanWriteFolder decides.
	 */
	private boolean isWritableFolder(String folder) {
		File f = new File(folder);
		if (!f.mkdirs()) {
			IsRealCanWriteFolder Check = new IsRealCanWriteFolder(f);
			if (!Check.IsRealCanWriteFolder()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Scans every entry, where index 0 is the name and index 1 the path. The comparison is
	 * case-sensitive, and with duplicate names the last match wins.
	 */
	private String getOutputProfilePath(String profileName) {
		List outputProfileVector = CALSALINToImageView.getOutputProfileVector();
		boolean contains = false;
		String oip = null;

		for (int n = 0; n < outputProfileVector.size(); n++) {
			List lineVector = (List) outputProfileVector.get(n);
			String name = (String) lineVector.get(0);

			if (profileName.equals(name)) {
				contains = true;
				oip = (String) lineVector.get(1);
			}
		}

		if (!contains) {
			return null;
		} else {
			return oip;
		}

	}

	/**
	 * This helper and the three below never return: each one exits the JVM with status 1 after
	 * cleaning temp files.
	 */
	private void loggerCantReadSource() {
		logger.info("");
		logger.error("Can't read the source file:");
		logger.error(" " + source);
		logger.info("");
		CALSALINToImageView.CleanTemp();
		System.exit(1);
	}

	private void loggerCantWritableFolder() {
		logger.info("");
		logger.error("You must to define a writable output folder!");
		logger.info("");
		CALSALINToImageView.CleanTemp();
		System.exit(1);
	}

	private void loggerCantCreateSpecialOutput() {
		logger.info("");
		logger.error("Can't create the special output image!");
		logger.info("Please set the special output image's path again!");
		CALSALINToImageView.CleanTemp();
		System.exit(1);
	}

	private void loggerCantFindOutputProfile(String name) {
		logger.info("");
		logger.error("Output profile name could not found: \"" + name + "\".");
		logger.info("");
		CALSALINToImageView.CleanTemp();
		System.exit(1);
	}

	private String getLocalName(String url) {
		// check spaces from url
		// Spaces must be encoded before new URL(...) parses the string. The encoded form also ends
		// up in the local file name.
		if (url.contains(" ")) {
			url = url.replaceAll(" ", "%20");
		}

		// get url datas
		TextGenerator cryptText = new TextGenerator();
		// Overwrites the localPath field on each call; downloader takes its path as a parameter
		// instead.
		localPath = CALSALINToImageView.getTempPath()
				+ System.getProperty("file.separator");

		try {
			String urlHost = "", urlFile = "", urlFileParent = "";
			URL sourcePDFName = new URL(url);
			// Stops the protocol from being added twice, e.g. an ftp URL with host
			// "ftp.example.org" keeps that host as it is.
			if (sourcePDFName.getHost().startsWith(sourcePDFName.getProtocol() + ".")) {
				urlHost = sourcePDFName.getHost();
			} else {
				urlHost = sourcePDFName.getProtocol() + "."
						+ sourcePDFName.getHost();
			}

			File f = new File(sourcePDFName.getFile());
			urlFile = f.getName();
			urlFileParent = f.getParent();

			urlFileParent = urlFileParent.replaceAll("\\\\", "-");
			urlFileParent = urlFileParent.replaceAll("/", "-");

			if (urlFileParent.endsWith("-")) {
				urlFileParent = urlFileParent.substring(0,
						urlFileParent.length() - 1);
			}

			localPath += urlHost + urlFileParent + "-" + urlFile;

		} catch (MalformedURLException mue) {
			// A URL that cannot be parsed still gets a temp name, made from
			// cryptText.generateKey() plus ".pdf".
			localPath += cryptText.generateKey() + ".pdf";
		}

		return localPath;
	}

	/**
	 * Copies the URL's content to localPath. It returns true on success, and false after logging
	 * and deleting the partial file.
	 */
	private boolean downloader(String url, String localPath) {
		boolean successDownload = true;
		File f = new File(localPath);

		logger.info("Starting download: " + url);

		InputStream inputStream = null;
		FileOutputStream fos = null;
		try {

			// spaces encoded as for the local name
			URL sourceURL = new URL(url.replaceAll(" ", "%20"));
			// The connection gives the Content-Length header and the data. A resumed copy comes
			// from separate openStream() calls.
			URLConnection urlC = sourceURL.openConnection();
			inputStream = urlC.getInputStream();
			fos = new FileOutputStream(localPath);

			int oneChar, count = 0, resumedCount = -1;
			// URLConnection gives -1 when the server sends no Content-Length, and the loop below
			// treats that as an unknown size.
			int fileSize = urlC.getContentLength();
			logger.info(" Document size: " + fileSize + " bytes.");

			Boolean download = true;
			while (download == true) {

				// Copies one byte per read call until the current stream ends.
				while ((oneChar = inputStream.read()) != -1) {
					fos.write(oneChar);
					count++;
				}

				// an unknown size (negative) can never be matched, so stop at end of stream
				if (fileSize < 0 || count == fileSize) {
					download = false;
				} else if (count == resumedCount) {
					// the resumed stream ended too without a byte more
					throw new IOException("The file ended before its size");
				} else {
					// Resumes by reopening the URL and skipping the bytes already written.
					// Example: size 1000 with a first stream ending at 600 sets resumedCount to
					// 600; if the next stream adds nothing, count is still 600 and the download
					// fails, and if it adds 400, count reaches 1000 and the loop ends.
					resumedCount = count;
					inputStream.close();
					inputStream = sourceURL.openStream();
					// skipNBytes throws when the new stream is shorter than count, and the catch
					// below then marks the download as failed.
					inputStream.skipNBytes(count);
				}
			}

			fos.flush();
			fos.close();
			inputStream.close();
			// Registers the file for cleanup so CleanTemp removes it at exit.
			CALSALINToImageView.addToTempVector(localPath);
			logger.info("Download success!");
		} catch (Exception ex) {
			// The partial file is deleted so a truncated PDF is never left in the temp folder
			// (closed first: an open file can't be deleted on Windows).
			successDownload = false;
			try {
				if (fos != null)
					fos.close();
			} catch (IOException ioe) {
			}
			f.delete();
			logger.error("Download failed!");
		} finally {
			// Runs after both outcomes, so streams already closed above are closed again, which
			// has no further effect.
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
				}
				if (inputStream != null)
					inputStream.close();
			} catch (IOException ioe) {
			}
		}

		return successDownload;
	}

	/**
	 * Header logged at startup, before any argument check, so the usage text and errors appear
	 * below it.
	 */
	private void ShowAppInfoHeader() {
		logger.info("---------------------------------------------------");
		logger.info("        " + CALSALINToImageView.getProductName() + " "
				+ CALSALINToImageView.getAppVersion());
		String copyright = "(c) "
				+ CALSALINToImageView.getSoftwareReleaseYear()
				+ " Acme Imaging Co. "
				+ CALSALINToImageView.getMainWebsite();
		logger.info(copyright);
		logger.info("---------------------------------------------------");
	}

	/**
	 * Every caller relies on this method never returning, since it ends with System.exit(1).
	 */
	private void ShowCommandLineUsage() {
		logger.info("");
		logger.info(" Command-line interface usage:");
		logger.info("");
		logger.info(" For local PDF:");
		logger.info("   " + exeAppName + " -sourcefile=source.pdf");
		logger.info("   " + exeAppName + " -sourcefile=source.pdf -outputfolder=c:\\output images");
		logger.info("   " + exeAppName + " -sourcefile=source.pdf -outputprofile=profilename");
		logger.info("   " + exeAppName + " -sourcefile=source.pdf -password=secret");
		logger.info("   " + exeAppName + " -sourcefile=source.pdf -password=secret -outputfolder=c:\\output images");
		logger.info("   " + exeAppName + " -sourcefile=source.pdf -password=secret -outputprofile=profilename");
		logger.info("");
		logger.info(" For online PDF (URL-based):");
		logger.info("   " +exeAppName + " -sourcefile=http://www.example.com/catalog.pdf -outputfolder=c:\\output images");
		logger.info("   " +exeAppName + " -sourcefile=http://www.example.com/catalog.pdf -outputprofile=profilename");
		logger.info("   " +exeAppName + " -sourcefile=http://www.example.com/catalog.pdf -password=secret -outputfolder=c:\\output images");
		logger.info("   " + exeAppName + " -sourcefile=http://www.example.com/catalog.pdf -password=secret -outputprofile=profilename");
		logger.info("");
		logger.info(" For PDF file list:");
		logger.info("   " + exeAppName + " -sourcelist=mylist.lst -outputprofile=profilename");
		logger.info("");
		logger.info(" Additional parameters:");
		logger.info("   > Logs\\logger.log");
		logger.info("   Start the application in silent mode. All outputs will stored in " +
				"Logs\\logger.log file.");
		logger.info("   Example: " + exeAppName +
				" -sourcefile=source.pdf > Logs\\logger.log");
		logger.info("");
		logger.info("   > nul");
		logger.info("   Start the application in silent mode -> no echoes.");
		logger.info("   Example: " + exeAppName + " -sourcefile=source.pdf > nul");
		logger.info("");
		
		logger.info(" For help to show this message:");
		logger.info("   " + exeAppName + " -help\n");
		CALSALINToImageView.CleanTemp();
		System.exit(1);
	}

	/**
	 * Used after a failed download, which downloader has already logged, so this only cleans temp
	 * files and exits.
	 */
	private void SystemExit() {
		CALSALINToImageView.CleanTemp();
		System.exit(1);
	}

}// end of public class CommandLineProcess
