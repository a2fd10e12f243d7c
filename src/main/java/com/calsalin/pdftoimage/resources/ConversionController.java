/*
 * Converts PDF pages to images on a background thread. For each file and page listed in a
 * conversion vector, Ghostscript renders the page into a temporary bitmap and ImageMagick then
 * turns it into the output profile's format; after all pages, a Flash, DHTML, animated GIF,
 * multi-page TIFF or grid-layout result can be built from the collected intermediate files. The
 * outer controller builds a ConversionProcess, starts it in a new Thread and can later ask it to
 * stop through volatile flags, which the worker checks between files and pages. A process built
 * with the table, progress bars and main frame mirrors its progress into them on the Swing event
 * thread with invokeAndWait. A process built without them, for command-line use, skips every such
 * update and cleans the temporary folder at the end; both kinds reconfigure log4j when they are
 * constructed.
 */
package com.calsalin.pdftoimage.resources;

import com.calsalin.pdftoimage.CALSALINToImageView;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Holds eight process slots and eight thread slots, but each start method fills slot 0 and
 * replaces whatever it held, so a later start loses its handle to an earlier run.
 */
public class ConversionController {

    /**
     * One conversion run. It extends AbstractButton only to use its ChangeListener list, so
     * setSatus can notify listeners through fireStateChanged. It is also the Runnable given to the
     * worker thread, and run() is where all the per-file fields below are filled and read.
     */
    private class ConversionProcess extends AbstractButton implements ChangeListener, Runnable {

        private ConversionVector cVector = null;
        private OutputProfileDatas outputProfileDatas = null;
        private PDFTable pdfTable = null;
        private CALSALINToImageView mainFrame = null;
        private JProgressBar currentProgressBar;
        private JProgressBar allProcessProgressBar;
        /**
         * Last status passed to setSatus: "none" after construction, "started" while run() works,
         * and "stopped" at the end or after stopThread. run() reads it to decide whether a row is
         * marked as stopped.
         */
        private volatile String statusString;
        /**
         * Declared volatile because stopThread and isWorking may be called from a thread other
         * than the worker. It is true from the start of run() until its end, unless stopThread
         * clears it first.
         */
        private volatile Boolean isWorkingState;
        /**
         * Cleared by stopThread. The worker checks it before each file, each page, each conversion
         * and the special-output finalizing, so a stop takes effect at the next check, not in the
         * middle of an external tool call.
         */
        private volatile Boolean canRunThread = true;
        /**
         * Model of pdfTable, cast at construction. It is null in the command-line process.
         */
        private PDFTableModel model = null;
        /**
         * Text copied into the first column's cell data when modifyTableModel marks a row with
         * status 3.
         */
        private String conversionError = "";
        /**
         * Created anew for each page in DoConversion. run() reuses the one from the last converted
         * page for the finalizing commands after the page loop.
         */
        private ExecuteController executeController = null;
        /**
         * Intermediate file paths added by the per-page special-output commands. The finalize
         * commands consume them, and run() deletes the files at its end.
         */
        private List specialOutputFiles = new ArrayList();
        /**
         * screenName, sourcePDF and password are per-file values from the conversion vector. run()
         * sets them before DoConversion reads them for each page of that file.
         */
        private String screenName;
        private String sourcePDF;
        private String password;
        private Logger logger = null;
        /**
         * Label of the page in progress, built as the screen name plus " - Page " and the page
         * number. DoConversion logs it and the main frame shows it.
         */
        private String logFileName;

        /**
         * Builds a process that reports to the table, both progress bars and the main frame. It
         * logs the profile names, then replaces the output profile's watermark profile with a
         * freshly reloaded copy, or with an empty profile if reloading fails.
         */
        public ConversionProcess(ConversionVector cVector, OutputProfileDatas outputProfileDatas, PDFTable pdfTable, CALSALINToImageView mainFrame, JProgressBar currentProgressBar, JProgressBar allProcessProgressBar) {
            this.cVector = cVector;
            this.outputProfileDatas = outputProfileDatas;
            this.pdfTable = pdfTable;
            // The table must be non-null and its model must be a PDFTableModel, or this line
            // throws.
            this.model = (PDFTableModel) this.pdfTable.getModel();
            this.mainFrame = mainFrame;
            this.currentProgressBar = currentProgressBar;
            this.allProcessProgressBar = allProcessProgressBar;
            this.statusString = "none";
            this.isWorkingState = false;

            // Must come before the first logger call below, because logger stays null until
            // initLogger runs.
            initLogger();
            logger.info("");
            logger.info("----------------------------------------------------------------------------------------------------------------------");
            logger.info("Starting conversion process");
            String profile = outputProfileDatas.getProfileName();
            // The watermark profile name is logged only when an image profile name is set.
            if (!profile.equals("")) {
                logger.info("  Used image profile: " + profile);
                String watermarkProfile = outputProfileDatas.getWatermarkProfile().getProfileName();
                if (!watermarkProfile.equals("")) {
                    logger.info("  Attached watermark profile: " + watermarkProfile);
                }
            }

            // The whole watermark test below runs between disableChanges and enableChanges on the
            // output profile.
            outputProfileDatas.disableChanges();
            boolean watermarkDisabled = false;

            // If watermarking avaliable, test and process it
            if (!watermarkDisabled) {

                // Test loading watermarking profile...
                String testName = outputProfileDatas.getWatermarkProfile().getFileName();
                // Reloads the profile from its file name into a new object instead of keeping the
                // one held in memory. A failed load shows up as a null from getWatermarkProfile on
                // the opener.
                WatermarkProfile testWProfile = new WatermarkProfile();
                testWProfile.setFileName(outputProfileDatas.getWatermarkProfile().getFileName());
                OpenWatermarkProfile openWProfile = new OpenWatermarkProfile(testWProfile);
                if (openWProfile.getWatermarkProfile() == null) {
                    // If damaged or missing watermark profile dealt with...
                    if (testName != null && !testName.equals("")) {
                        logger.info("");
                        logger.error("Damaged attached watermark profile: " + outputProfileDatas.getWatermarkProfile().getProfileName());
                        logger.error("Any watermarks in this profile will not printed on output images!");
                        logger.info("-----------------------------------------------------------");
                    }
                    // In both branches the output profile ends up holding a profile object: an
                    // empty one here, the reloaded one in the else branch.
                    outputProfileDatas.setWatermarkProfile(new WatermarkProfile());
                } else {
                    // If watermark profile file opened successfully...
                    outputProfileDatas.setWatermarkProfile(testWProfile);
                    // ...but there were missing images in the loaded profil file...
                    if (testWProfile.getProfileImageReferenceError()) {
                        logger.info("");
                        logger.error("Watermark image reference error in watermark profile: " + outputProfileDatas.getWatermarkProfile().getProfileName());
                        logger.error("The referenced watermark image doesn't exist or can't read.");
                        logger.error("The unknown watermark image(s) will not printed on output images!");
                        logger.info("-----------------------------------------------------------");
                    }
                }

            }
            outputProfileDatas.enableChanges();
        }

        /**
         * Builds a process for command-line use with no table, progress bars or main frame; every
         * GUI update in run() and DoConversion is guarded by pdfTable != null. Unlike the other
         * constructor, it may drop watermarking by license type, and it does not wrap the
         * watermark test in disableChanges and enableChanges.
         */
        public ConversionProcess(ConversionVector cVector, OutputProfileDatas outputProfileDatas) {
            this.cVector = cVector;
            this.outputProfileDatas = outputProfileDatas;
            this.pdfTable = null;
            this.model = null;
            this.mainFrame = null;
            this.currentProgressBar = null;
            this.allProcessProgressBar = null;
            this.statusString = "none";
            this.isWorkingState = false;

            initLogger();
            logger.info("");
            logger.info("----------------------------------------------------------------------------------------------------------------------");
            logger.info("Starting conversion process");
            String profile = outputProfileDatas.getProfileName();
            if (!profile.equals("")) {
                logger.info("  Used image profile: " + profile);
                String watermarkProfile = outputProfileDatas.getWatermarkProfile().getProfileName();
                if (!watermarkProfile.equals("")) {
                    logger.info("  Attached watermark profile: " + watermarkProfile);
                }
            }

            // Disable watermarking in output profile, if needed
            boolean watermarkDisabled = false;
            // With license type "User License", the watermark profile is replaced by an empty one
            // and the reload test is skipped. A null license type keeps watermarking.
            if (CALSALINToImageView.getLicenseType() != null) {
                if (CALSALINToImageView.getLicenseType().equals("User License")) {
                    outputProfileDatas.setWatermarkProfile(new WatermarkProfile());
                    watermarkDisabled = true;
                }
            }
            // If watermarking avaliable, test and process it
            if (!watermarkDisabled) {

                // Test loading watermarking profile...
                String testName = outputProfileDatas.getWatermarkProfile().getFileName();
                WatermarkProfile testWProfile = new WatermarkProfile();
                testWProfile.setFileName(outputProfileDatas.getWatermarkProfile().getFileName());
                OpenWatermarkProfile openWProfile = new OpenWatermarkProfile(testWProfile);
                if (openWProfile.getWatermarkProfile() == null) {
                    // If damaged or missing watermark profile dealt with...
                    if (testName != null && !testName.equals("")) {
                        logger.info("");
                        logger.error("Damaged attached watermark profile: " + outputProfileDatas.getWatermarkProfile().getProfileName());
                        logger.error("Any watermarks in this profile will not printed on output images!");
                        logger.info("-----------------------------------------------------------");
                    }
                    outputProfileDatas.setWatermarkProfile(new WatermarkProfile());
                } else {
                    // If watermark profile file opened successfully...
                    outputProfileDatas.setWatermarkProfile(testWProfile);
                    // ...but there were missing images in the loaded profil file...
                    if (testWProfile.getProfileImageReferenceError()) {
                        logger.info("");
                        logger.error("Watermark image reference error in watermark profile: " + outputProfileDatas.getWatermarkProfile().getProfileName());
                        logger.error("The referenced watermark image doesn't exist or can't read.");
                        logger.error("The unknown watermark image(s) will not printed on output images!");
                        logger.info("-----------------------------------------------------------");
                    }
                }

            }
        }

        /**
         * Configures log4j from in-memory properties: root level INFO with a console appender and
         * a text-area appender class, both using a pattern of day, month, year and time, then the
         * level padded or cut to five characters, then the message. PropertyConfigurator.configure
         * applies to the whole log4j hierarchy, so each new process resets logging for the
         * program, not only for this class.
         */
        private void initLogger() {
            // The logger is named after the runtime class, which is this inner process class.
            logger = Logger.getLogger(getClass().getName());

            Properties logProperties = new Properties();
            // Console Appender
            logProperties.put("log4j.rootLogger", "INFO, CONSOLE, TEXTAREA");
            logProperties.put("log4j.appender.CONSOLE", "org.apache.log4j.ConsoleAppender");
            logProperties.put("log4j.appender.CONSOLE.layout", "org.apache.log4j.PatternLayout");
            logProperties.put("log4j.appender.CONSOLE.layout.ConversionPattern", "%d{dd MMM yyyy - HH:mm:ss} %5.5p:   %m%n");
            // Custom TextArea(Pane) Appender
            logProperties.put("log4j.appender.TEXTAREA", "com.calsalin.pdftoimage.resources.LogTextArea");
            logProperties.put("log4j.appender.TEXTAREA.layout", "org.apache.log4j.PatternLayout");
            logProperties.put("log4j.appender.TEXTAREA.layout.ConversionPattern", "%d{dd MMM yyyy - HH:mm:ss} %5.5p:   %m%n");

            PropertyConfigurator.configure(logProperties);
        }

        /**
         * Stores the status and notifies change listeners only when the value differs, so repeated
         * calls with the same value fire nothing. statusString starts as "none", so the equals
         * call has a non-null receiver.
         */
        public void setSatus(String newStatus) {
            if (!statusString.equals(newStatus)) {
                statusString = newStatus;
                stateChanged(null);
            }
        }

        /**
         * Passes the change on to this object's own ChangeListeners. setSatus calls it with a null
         * event.
         */
        @Override
        public void stateChanged(ChangeEvent e) {
            fireStateChanged();
        }

        /**
         * Unboxes the volatile Boolean. run() sets it at its start and clears it at its end;
         * stopThread can clear it earlier.
         */
        public boolean isWorking() {
            return isWorkingState;
        }

        /**
         * Asks the worker to stop: the page in progress finishes, then the loops in run() skip the
         * rest. Because the status becomes "stopped", run() marks the current row with status 4
         * once that page returns.
         */
        public void stopThread() {
            canRunThread = false;
            isWorkingState = false;
            setSatus("stopped");
        }

        /**
         * Writes a status code into the table model at row i, column col, and scrolls the table to
         * that row. Status 3 also stores conversionError in the row's first-column cell data
         * before the status is written. run() passes 1 (processing), 2 (success), 3 (error) or 4
         * (stopped) for column 2.
         */
        private void modifyTableModel(final Object data, final int i, final int col) {
            // Scroll the table to the processed coloumn
            try {
                // The table changes and the scrolling run on the event thread, and the call waits
                // until they have run. Interruption and failure there are ignored.
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        // This section only needed if the client interface was started
                        if ((data instanceof Integer) && ((Integer) data == 3)) {
                            PreviewButtonData cellData = (PreviewButtonData) model.getValueAt(i, 0);
                            cellData.setConversionErrorDescription(conversionError);
                            model.setValueAt(cellData, i, 0);
                        }

                        // Modifies information in the PDF list table
                        model.setValueAt(data, i, col);

                        // The column index is getColumnCount(), one past the last column, so only
                        // the row's vertical position guides the scroll.
                        pdfTable.scrollRectToVisible(pdfTable.getCellRect(i, pdfTable.getColumnCount(), true));
                    }
                });
            } catch (InterruptedException ex) {
            } catch (java.lang.reflect.InvocationTargetException ex) {
            }
        }

        /**
         * Converts one page in three steps. It prepares any missing static watermark images, has
         * Ghostscript render currentPage of sourcePDF into a temporary bitmap, then has
         * ImageMagick produce the output named from screenName, and may also write a per-page
         * image properties file. It returns 0 on success, otherwise the first non-zero code from
         * Ghostscript, ImageMagick or the properties command, or -1 when an exception occurs
         * before any tool reported an error. run() must set screenName, sourcePDF and password
         * before calling it.
         */
        private int DoConversion(int pagesNum, int currentPage) {
            int retValue = 0;

            // Testing wether a watermark image removed + creating it, if needed
            int watermarkNum = outputProfileDatas.getWatermarkProfile().getObjectList().size();
            // Watermark images are checked on every page but reused. A temp image that already
            // exists is left alone, so a static watermark is made once per run, and run() removes
            // it after all files.
            if (watermarkNum > 0) {
                for (int i = 0; i < watermarkNum; i++) {
                    WatermarkObjectProperties watermarkObjectProperties = (WatermarkObjectProperties) outputProfileDatas.getWatermarkProfile().getObjectList().get(i);
                    File f = new File(CALSALINToImageView.getTempPath() + System.getProperty("file.separator") + watermarkObjectProperties.getObjectTempImagePath());
                    if (!f.exists()) {
                        // Only static watermarks are made here. A non-static watermark with a
                        // missing temp image is not created in this method.
                        if (watermarkObjectProperties.isStaticWatermark()) {
                            // If static watermark, make the watermark image before conversion

                            // First, test wheter the source file exists
                            boolean makeImage = true;
                            // An image-type watermark needs a source image that exists and can be
                            // read; watermarks of any other type are always made.
                            if (watermarkObjectProperties.getObjectType().toLowerCase().equals("image")) {
                                File test = new File(watermarkObjectProperties.getObjectImagePath());
                                if (!test.exists() || !test.canRead()) {
                                    makeImage = false;
                                }
                            }

                            // If everything seems to be OK, make watermark image with appropriate IM command
                            if (makeImage) {
                                // The object is constructed only for its side effect of writing
                                // the temp watermark image; the reference is not kept.
                                new MakeWatermarkImage(sourcePDF, outputProfileDatas, watermarkObjectProperties, pagesNum, currentPage);
                            }
                        }
                    }
                }
            }

            // Temp folder prefix. A generated key and an extension are appended below to form the
            // Ghostscript output name, and the finally block deletes that file.
            String temporaryGsFilePath = CALSALINToImageView.getTempPath() + System.getProperty("file.separator");

            try {
                Boolean gsUseCIEColor = true;

                // To reach better quality the image processed by ImageMagick, we
                // ask Ghostscript to render in higher density if pre-sampling enabled
                int realOutputDensity = outputProfileDatas.getDensity();
                if (outputProfileDatas.getSpecialKind().equals("Flash")
                        || outputProfileDatas.getSpecialKind().equals("DHTML")
                        || outputProfileDatas.getSpecialKind().equals("GIF89a")) {
                    // For Flash, DHTML and animated GIF output the density is fixed at 72
                    realOutputDensity = 72;
                }

                // With pre-sampling enabled, Ghostscript renders at the larger of the pre-sampling
                // density and the output density. For example, output 150 with pre-sampling at 300
                // gives 300; pre-sampling at 100 gives 150; a Flash profile with pre-sampling off
                // gives 72.
                int gsDensity;
                if (outputProfileDatas.getPreSamplingEnabled()) {
                    if (outputProfileDatas.getPreSamplingDensity() > realOutputDensity) {
                        gsDensity = outputProfileDatas.getPreSamplingDensity();
                    } else {
                        gsDensity = realOutputDensity;
                    }
                } else {
                    gsDensity = realOutputDensity;
                }

                // Determine output format for ImageMagick
                TextGenerator cryptText = new TextGenerator();
                // CMYK output goes through a PNM file with CIE color turned off; every other color
                // depth uses a BMP file with CIE color turned on.
                if (outputProfileDatas.getColorDepth().equals("CMYK")) {
                    gsUseCIEColor = false;
                    temporaryGsFilePath += cryptText.generateKey() + ".pnm";
                } else {
                    gsUseCIEColor = true;
                    temporaryGsFilePath += cryptText.generateKey() + ".bmp";
                }

                // A new executor is created for each page. run() later uses the one from the last
                // converted page to finalize special output.
                executeController = new ExecuteController();
                if (logger != null) {
                    logger.info("");
                    logger.info("-----------------------------------------------------------");
                    logger.info(logFileName);
                    logger.info("Sent command to Ghostscript...");
                }

                // 0 means Ghostscript succeeded. Any other value is its error code: ImageMagick
                // and the properties file are then skipped, and the code becomes the page's
                // result.
                retValue = executeController.executeGhostScriptCommand(gsDensity, gsUseCIEColor, currentPage, sourcePDF, temporaryGsFilePath, password, outputProfileDatas.getPDFBox());
                if (logger != null) {
                    if (retValue == 0) {
                        logger.info("   Ghostscript response: everything is OK.");
                    } else {
                        logger.error("   Ghostscript response: something was wrong! Error code: " + retValue + ". :(");
                    }
                }

                if (retValue == 0) {
                    // Call ImageMagick for converting output images from Ghostscript

                    // If we are in Client interface -- only...
                    if (pdfTable != null) {
                        // Second progress step for this page, after Ghostscript; the first is
                        // taken in run() before DoConversion, which is why the bars' maximum is
                        // twice the page count. An exception from invokeAndWait here goes to the
                        // catch below.
                        SwingUtilities.invokeAndWait(new Runnable() {
                            @Override
                            public void run() {
                                currentProgressBar.setValue(currentProgressBar.getValue() + 1);
                                allProcessProgressBar.setValue(allProcessProgressBar.getValue() + 1);
                            }
                        });

                    }

                    if (logger != null) {
                        logger.info("Sent conversion command to ImageMagick...");
                    }

                    // The ImageMagick call depends on the special kind. It is the plain command
                    // with no file list when there is no real special output, and a "Pre" command
                    // that adds intermediate files to specialOutputFiles for Flash, DHTML and
                    // animated GIF. TIFF and every other kind, including grid layout, use the
                    // standard command with the file list.
                    if (!outputProfileDatas.isThereRealSpecialOutput()) {
                        // Standard output
                        retValue = executeController.executeImageMagickCommandStandard(outputProfileDatas, screenName, temporaryGsFilePath, pagesNum, currentPage, null);
                    } else if (outputProfileDatas.getSpecialKind().equals("Flash") || outputProfileDatas.getSpecialKind().equals("DHTML")) {
                        // WWW related output (Flash, DHTML) -- part 1
                        retValue = executeController.executeImageMagickCommandFlashAndDHTMLPre(outputProfileDatas, screenName, temporaryGsFilePath, pagesNum, currentPage, specialOutputFiles);
                    } else if (outputProfileDatas.getSpecialKind().equals("GIF89a")) {
                        // Animated GIFs -- part 1
                        retValue = executeController.executeImageMagickCommandAnimatedGIFPre(outputProfileDatas, screenName, temporaryGsFilePath, pagesNum, currentPage, specialOutputFiles);
                    } else if (outputProfileDatas.getSpecialKind().equals("TIFF")) {
                        // Standard output
                        retValue = executeController.executeImageMagickCommandStandard(outputProfileDatas, screenName, temporaryGsFilePath, pagesNum, currentPage, specialOutputFiles);
                    } else {                    
                        // Standard output
                        retValue = executeController.executeImageMagickCommandStandard(outputProfileDatas, screenName, temporaryGsFilePath, pagesNum, currentPage, specialOutputFiles);
                    }
                    if (logger != null) {
                        if (retValue == 0) {
                            logger.info("   ImageMagick response: everything is OK.");
                        } else {
                            logger.error("   ImageMagick response: something was wrong! Error code: " + retValue + ". :(");
                        }
                    }

                    // Create image properties information file, if applicable
                    if (retValue == 0 && (outputProfileDatas.getCreateImagePropertiesFile())
                            && !outputProfileDatas.isThereRealSpecialOutput()
                            && !outputProfileDatas.getSpecialKind().equals("Flash")
                            && !outputProfileDatas.getSpecialKind().equals("DHTML")) {
                        // Per-page properties file, only for a page that ImageMagick converted.
                        // Flash and DHTML output is excluded, and a special output gets one file
                        // for its single image in run. Its return code becomes the page result.
                        if (logger != null) {
                            logger.info("Creating image properties information file");
                        }
                        // The final argument false asks for the per-page properties file. run()
                        // later passes true, with no screen name and page 0, for the single file
                        // that covers special output.
                        retValue = executeController.executeImageMagickCommand(
                                outputProfileDatas,
                                screenName,
                                pagesNum,
                                currentPage,
                                false);
                    }
                }
            } catch (Exception ex) {
                // Any exception ends the page as failed, with the failing tool's code if one was
                // held at that point. The finally block still runs.
                return (retValue != 0) ? retValue : -1;
            } finally {
                // Runs on success, failure and exception alike, so the temporary Ghostscript
                // bitmap is removed after every page.
                File f = new File(temporaryGsFilePath);
                f.delete();
            }
            return retValue;
        }

        /**
         * Worker body. It counts the pages to do, converts them file by file and page by page
         * through DoConversion, deletes the temporary watermark images, runs the finalize command
         * for the profile's special output, deletes intermediate files, and finally marks itself
         * stopped. A failed page stops the rest of that file but not later files, while a stop
         * request skips all the work still ahead.
         */
        public void run() {
            this.isWorkingState = true;
            this.setSatus("started");

            // Calculate the pages left to process
            int allPages = 0;
            // The conversion vector holds six entries per file: screen name, source PDF path,
            // password, list of page numbers, page count and table row, so file i starts at index
            // i*6. For example, file 2's page list is at index 15.
            for (int i = 0; i < cVector.getFilesNum(); i++) {
                List v = (List) cVector.getConversionVector().get((i * 6) + 3);
                allPages += v.size();
            }

            // With no pages at all, the whole conversion is skipped, but the final GUI reset and
            // the stopped status below still happen.
            if (allPages > 0) {
                // This section only needed if the client interface was started
                if (pdfTable != null) {
                    final int p = allPages;
                    try {
                        SwingUtilities.invokeAndWait(new Runnable() {
                            @Override
                            public void run() {
                                // Two steps per page: one before Ghostscript and one after it
                                // succeeds. For example, three files with 4, 2 and 5 pages give a
                                // maximum of 22.
                                allProcessProgressBar.setMaximum(p * 2);
                            }
                        });
                    } catch (Exception ex) {
                    }
                }

                // Special conversion status
                CALSALINToImageView.clearSpecialOutputSizesVector();
                // Set by a failed page in any file. Each finalize command receives its negation as
                // a flag that is true only when no page failed.
                boolean convGlobalError = false;

                // Step 1
                // Call Ghostscript for pre-extracting output images from source file
                for (int i = 0; i < cVector.getFilesNum(); i++) {
                    if (canRunThread) {
                        List v = (List) cVector.getConversionVector().get((i * 6) + 3);
                        // A file with an empty page list is skipped without touching the bars or
                        // the table.
                        if (v.size() > 0) {

                            // This section only needed if the client interface was started
                            if (pdfTable != null) {
                                final int p = v.size();
                                try {
                                    SwingUtilities.invokeAndWait(new Runnable() {
                                        @Override
                                        public void run() {
                                            currentProgressBar.setValue(0);
                                            // The per-file bar restarts at 0 for each file, again
                                            // with two steps per page.
                                            currentProgressBar.setMaximum(p * 2);
                                        }
                                    });
                                } catch (Exception ex) {
                                }
                            }

                            // Calculate the current output name and values
                            screenName = (String) cVector.getConversionVector().get(i * 6);
                            sourcePDF = (String) cVector.getConversionVector().get((i * 6) + 1);
                            password = (String) cVector.getConversionVector().get((i * 6) + 2);
                            int pagesNum = ((Integer) cVector.getConversionVector().get((i * 6) + 4));
                            // pagesNum is the file's page count, passed on to DoConversion and
                            // ImageMagick. It is separate from v, which lists only the pages to
                            // convert.
                            final int row = ((Integer) cVector.getConversionVector().get((i * 6) + 5));

                            // Reset for each file. Once set, the remaining pages of this file are
                            // skipped.
                            boolean convError = false;

                            // Deal with all pages in the ConversionVector of output files
                            for (int n = 0; n < v.size(); n++) {
                                if (canRunThread && !convError) {
                                    final int currentPage = ((Integer) v.get(n)).intValue();

                                    // This section only needed if the client interface was started
                                    if (pdfTable != null) {
                                        try {
                                            final int x = n;
                                            // Set before invokeAndWait, so the code on the event
                                            // thread reads the current label.
                                            logFileName = (String) cVector.getConversionVector().get(i * 6) + " - Page " + currentPage;
                                            SwingUtilities.invokeAndWait(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Only the first page of a file selects the table
                                                    // row, through a static call on PDFTable.
                                                    if (x == 0) {
                                                        PDFTable.setRow(row);
                                                    }
                                                    currentProgressBar.setValue(currentProgressBar.getValue() + 1);
                                                    allProcessProgressBar.setValue(allProcessProgressBar.getValue() + 1);
                                                    mainFrame.setProcessingFileName(logFileName);
                                                }
                                            });

                                        } catch (InterruptedException ex) {
                                        } catch (java.lang.reflect.InvocationTargetException ex) {
                                        }
                                    } else {
                                        logFileName = (String) cVector.getConversionVector().get(i * 6) + " - Page " + currentPage;
                                    }

                                    // Checked again because a stop may have arrived while the
                                    // event thread was running the update above.
                                    if (canRunThread) {
                                        // This section only needed if the client interface was started
                                        if (pdfTable != null) {
                                            // Marks the row as in progress before the page runs;
                                            // every page of the file does this again for the same
                                            // row.
                                            modifyTableModel(1, row, 2); // 1: Is Being Processed
                                        }

                                        int convResult = DoConversion(pagesNum, currentPage);                                        
                                        int convStatus;
                                        if (convResult != 0) {
                                            // If conversion failed...
                                            convGlobalError = true;
                                            convError = true;
                                            convStatus = 3;   // 3: Error
                                        } else {
                                            // If conversion succeded...
                                            convStatus = 2;   // 2: Processed successfully
                                        }
                                        
                                        // This section only needed if the client interface was started
                                        if (pdfTable != null) {
                                            // A stop during this page overrides its outcome with
                                            // 4. Otherwise the status is written only when it
                                            // differs from the current cell, which avoids
                                            // rewriting 2 for each successful page of the same
                                            // file; after a 3, convError skips the file's
                                            // remaining pages, so that status stays.
                                            if (statusString.equals("stopped")) {
                                                // If current process stopped in the middle...
                                                modifyTableModel(4, row, 2);// 4: Stopped
                                            } else {
                                                int prevState = ((Integer) model.getValueAt(row, 2)).intValue();
                                                if (prevState != convStatus) {
                                                    // If current process status was different
                                                    // than the file's previous state... 
                                                    modifyTableModel(convStatus, row, 2);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                
                // Remove the temporary watermark images
                int watermarkNum = outputProfileDatas.getWatermarkProfile().getObjectList().size();
                if (watermarkNum > 0) {
                    for (int i = 0; i < watermarkNum; i++) {
                        WatermarkObjectProperties watermarkObjectProperties = (WatermarkObjectProperties) outputProfileDatas.getWatermarkProfile().getObjectList().get(i);
                        File f = new File(CALSALINToImageView.getTempPath() + System.getProperty("file.separator") + watermarkObjectProperties.getObjectTempImagePath());
                        f.delete();
                    }
                }
                
                // Finalizing runs only when not stopped and the profile has a real special output.
                // It uses executeController from the last converted page, and each call gets
                // !convGlobalError, which is true only when no page failed.
                if (canRunThread && outputProfileDatas.isThereRealSpecialOutput()) {
                    // Special output...
                    String specialOutputKind = outputProfileDatas.getSpecialKind();
                    // These kind checks are separate ifs, except that the TIFF check is reached
                    // only when the kind is not GIF89a. A kind matches at most one of them, so at
                    // most one finalize command runs.
                    if (specialOutputKind.equals("Flash")) {
                        // If Flash creation was set

                        // This section only needed if the client interface was started
                        if (pdfTable != null) {
                            try {
                                SwingUtilities.invokeAndWait(new Runnable() {
                                    @Override
                                    public void run() {
                                        mainFrame.setProcessingFileName("<html><b>&nbsp;Please wait, writing Flash flip book files...</b></html>");
                                    }
                                });
                            } catch (InterruptedException ex) {
                            } catch (java.lang.reflect.InvocationTargetException ex) {
                            }
                        }

                        if (logger != null) {
                            logger.info("");
                            logger.info("-----------------------------------------------------------");
                            logger.info("Sent Flash flip book creation command to ImageMagick...");
                        }
                        // Builds the Flash flip book from specialOutputFiles. Its return code is
                        // only logged; it changes neither the table nor the status.
                        int retValue = executeController.executeImageMagickCommandFlashFinalize(outputProfileDatas, !convGlobalError, specialOutputFiles);
                        if (logger != null) {
                            if (retValue == 0) {
                                logger.info("   ImageMagick response: everything is OK.");
                            } else {
                                logger.error("   ImageMagick response: something was wrong! Error code: " + retValue + ". :(");
                            }
                        }
                    }
                    if (specialOutputKind.equals("DHTML")) {
                        // If DHTML creation was set
                        if (pdfTable != null) {
                            try {
                                SwingUtilities.invokeAndWait(new Runnable() {
                                    @Override
                                    public void run() {
                                        mainFrame.setProcessingFileName("<html><b>&nbsp;Please wait, writing DHTML image slideshow files...</b></html>");
                                    }
                                });
                            } catch (InterruptedException ex) {
                            } catch (java.lang.reflect.InvocationTargetException ex) {
                            }
                        }

                        if (logger != null) {
                            logger.info("");
                            logger.info("-----------------------------------------------------------");
                            logger.info("Sent DHTML creation command to ImageMagick...");
                        }
                        int retValue = executeController.executeImageMagickCommandDHTMLFinalize(outputProfileDatas, !convGlobalError, specialOutputFiles);
                        if (logger != null) {
                            if (retValue == 0) {
                                logger.info("   ImageMagick response: everything is OK.");
                            } else {
                                logger.error("   ImageMagick response: something was wrong! Error code: " + retValue + ". :(");
                            }
                        }
                    }
                    if (specialOutputKind.equals("GIF89a")) {
                        // If Animated GIF creation was set
                        if (pdfTable != null) {
                            try {
                                SwingUtilities.invokeAndWait(new Runnable() {
                                    @Override
                                    public void run() {
                                        mainFrame.setProcessingFileName("<html><b>&nbsp;Please wait, writing animated GIF image...</b></html>");
                                    }
                                });
                            } catch (InterruptedException ex) {
                            } catch (java.lang.reflect.InvocationTargetException ex) {
                            }
                        }

                        if (logger != null) {
                            logger.info("");
                            logger.info("-----------------------------------------------------------");
                            logger.info("Sent animated GIF creation command to ImageMagick...");
                        }

                        int retValue = executeController.executeImageMagickCommandAnimatedGIFFinalize(outputProfileDatas, !convGlobalError, specialOutputFiles);
                        if (logger != null) {
                            if (retValue == 0) {
                                logger.info("   ImageMagick response: everything is OK.");
                            } else {
                                logger.error("   ImageMagick response: something was wrong! Error code: " + retValue + ". :(");
                            }
                        }
                    } else if (specialOutputKind.equals("TIFF")) {
                        // If Multi-page TIFF creation was set
                        if (pdfTable != null) {
                            try {
                                SwingUtilities.invokeAndWait(new Runnable() {
                                    @Override
                                    public void run() {
                                        mainFrame.setProcessingFileName("<html><b>&nbsp;Please wait, writing multi-page TIFF image...</b></html>");
                                    }
                                });
                            } catch (InterruptedException ex) {
                            } catch (java.lang.reflect.InvocationTargetException ex) {
                            }
                        }

                        if (logger != null) {
                            logger.info("");
                            logger.info("-----------------------------------------------------------");
                            logger.info("Sent multi-page TIFF creation command to ImageMagick...");
                        }

                        int retValue = executeController.executeImageMagickCommandMultiPageTIFFFinalize(outputProfileDatas, !convGlobalError, specialOutputFiles);
                        if (logger != null) {
                            if (retValue == 0) {
                                logger.info("   ImageMagick response: everything is OK.");
                            } else {
                                logger.error("   ImageMagick response: something was wrong! Error code: " + retValue + ". :(");
                            }
                        }
                    }
                    if (specialOutputKind.equals("Layout")) {
                        // If Grid-layout creation was set

                        // This section only needed if the client interface was started
                        if (pdfTable != null) {
                            try {
                                SwingUtilities.invokeAndWait(new Runnable() {
                                    @Override
                                    public void run() {
                                        mainFrame.setProcessingFileName("<html><b>&nbsp;Please wait, writing grid-layout image...</b></html>");
                                    }
                                });
                            } catch (InterruptedException ex) {
                            } catch (java.lang.reflect.InvocationTargetException ex) {
                            }
                        }

                        if (logger != null) {
                            logger.info("");
                            logger.info("-----------------------------------------------------------");
                            logger.info("Sent grid-layout image creation command to");
                            logger.info("ImageMagick, please wait...");
                        }

                        // Unlike the other finalize calls, the grid-layout call also receives the
                        // main frame, which is null for a command-line process.
                        int retValue = executeController.executeImageMagickCommandGridLayoutOutputFinalize(outputProfileDatas, !convGlobalError, specialOutputFiles, mainFrame);
                        if (logger != null) {
                            if (retValue == 0) {
                                logger.info("   ImageMagick response: everything is OK.");
                            } else {
                                logger.error("   ImageMagick response: something was wrong! Error code: " + retValue + ". :(");
                            }
                        }
                    }

                    // Create image properties information file, if applicable
                    if (canRunThread && outputProfileDatas.getCreateImagePropertiesFile()
                            && !specialOutputKind.equals("Flash")
                            && !specialOutputKind.equals("DHTML")) {

                        if (logger != null) {
                            logger.info("Creating image properties information file...");
                        }

                        // This section only needed if the client interface was started
                        if (pdfTable != null) {
                            try {
                                SwingUtilities.invokeAndWait(new Runnable() {
                                    @Override
                                    public void run() {
                                        mainFrame.setProcessingFileName("<html><b>&nbsp;Please wait, creating image properties information file...</b></html>");
                                    }
                                });
                            } catch (InterruptedException ex) {
                            } catch (java.lang.reflect.InvocationTargetException ex) {
                            }
                        }

                        executeController.executeImageMagickCommand(
                                outputProfileDatas,
                                null,
                                0,
                                0,
                                true);
                    }
                }

                // Clean special outputs from temporary files
                if (outputProfileDatas.isThereRealSpecialOutput()
                        && specialOutputFiles.size() > 0) {

                    for (int i = 0; i < specialOutputFiles.size(); i++) {
                        File f = new File((String) specialOutputFiles.get(i));
                        f.delete();
                    }
                }

                logger.info("");
                logger.info("Conversion process done.");
                logger.info("----------------------------------------------------------------------------------------------------------------------");

                // Only a command-line run clears the temp folder; a GUI run keeps it.
                if (!CALSALINToImageView.isGUIMode) {
                    // If it was a command line process, clean temp.
                    CALSALINToImageView.CleanTemp();
                }
            }

            // Runs whether or not there were pages. It clears the table's row selection with -1
            // and tells the main frame that the run is over.
            try {
                // This section only needed if the client interface was started
                if (pdfTable != null) {
                    SwingUtilities.invokeAndWait(new Runnable() {
                        @Override
                        public void run() {
                            PDFTable.setRow(-1);
                            mainFrame.processDone();
                        }
                    });
                }
            } catch (InterruptedException ex) {
            } catch (java.lang.reflect.InvocationTargetException ex) {
            }
            // Cleared last, after the GUI has been told, so isWorking stays true until the
            // event-thread update has returned.
            this.isWorkingState = false;
            this.setSatus("stopped");
        }
    }
    /**
     * Eight slots, indexed by the thread number in stopConversionThread and scanned by
     * getWorkingThreads.
     */
    private ConversionProcess conversionProcess[] = new ConversionProcess[8];
    private Thread thread[] = new Thread[8];
    /**
     * Starts at 1 and is read and written only through the two accessors below.
     */
    private int maxConversionThreads = 1;

    // This section only needed if the client interface was started
    public void startConversionThread(ConversionVector cVector, OutputProfileDatas outputProfileDatas, PDFTable pdfTable, CALSALINToImageView mainFrame, JProgressBar currentProgressBar, JProgressBar allProcessProgressBar, Logger logger) {
        // In trial mode, the warnings go through the logger passed by the caller, before the
        // process and its own logger exist.
        if (CALSALINToImageView.getTrialVersion()) {
            logger.info("");
            logger.warn("This software is unregistered!");
            logger.warn("Please register this product through " + CALSALINToImageView.getMainWebsiteShortName() + " website to unrestricted use.");
            logger.warn("The output images will overstamped in demo version only!");
        }

        // The constructor runs on the calling thread, so the watermark reload and its logging
        // finish before the worker starts. Slot 0 is overwritten even if an earlier run is still
        // working.
        conversionProcess[0] = new ConversionProcess(cVector, outputProfileDatas, pdfTable, mainFrame, currentProgressBar, allProcessProgressBar);
        thread[0] = new Thread(conversionProcess[0]);
        thread[0].start();
    }

    public void startConversionThread(ConversionVector cVector, OutputProfileDatas outputProfileDatas, Logger logger) {
        if (CALSALINToImageView.getTrialVersion()) {
            logger.info("");
            logger.warn("This software is unregistered!");
            logger.warn("Please register this product through " + CALSALINToImageView.getMainWebsiteShortName() + " website to unrestricted use.");
            logger.warn("The output images will overstamped in demo version only!");
        }

        // Command-line variant with the same start sequence. The process has no table, bars or
        // frame, and its constructor may drop watermarking by license type.
        conversionProcess[0] = new ConversionProcess(cVector, outputProfileDatas);
        thread[0] = new Thread(conversionProcess[0]);
        thread[0].start();
    }

    /**
     * Stops only a process that is working, so calling this for a finished run does not change its
     * status. threadNumber indexes the slot arrays.
     */
    public void stopConversionThread(int threadNumber) {
        if (conversionProcess[threadNumber].isWorking()) {
            conversionProcess[threadNumber].stopThread();
        }
    }

    public int getMaxConversionThreads() {
        return maxConversionThreads;
    }

    /**
     * Stores the value as given, with no range check.
     */
    public void setMaxConversionThreads(int threads) {
        maxConversionThreads = threads;
    }

    /**
     * Counts the slots whose process reports isWorking; because the start methods only fill slot
     * 0, the result is 0 or 1.
     */
    public int getWorkingThreads() {
        int n = 0;
        for (int i = 0; i < 8; i++) {
            // Only slot 0 is ever filled, the others stay null
            if (conversionProcess[i] != null && conversionProcess[i].isWorking()) {
                n++;
            }
        }
        return n;
    }
}
