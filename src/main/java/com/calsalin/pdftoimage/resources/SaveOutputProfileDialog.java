/*
 * Saves an output image profile as a UTF-8 text file of key = value lines with the .oip extension,
 * either after asking the user for a file in a save dialog or straight to a given path. The
 * constructor does all the work: it sets up a file chooser, then loops until the user cancels, the
 * profile name clashes, or a write is attempted. Before writing, it checks that the folder is
 * writable and is the Profiles/OutputProfiles folder under the working directory. The string
 * fields are the keys, and the values come from the OutputProfileDatas getters. After
 * construction, a caller reads getSavedFileName to learn whether and where the file was written.
 */
package com.calsalin.pdftoimage.resources;

import com.calsalin.pdftoimage.CALSALINToImageView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * Extends JFileChooser but shows a separate chooser built in the constructor. Once construction
 * returns, the instance serves as the holder of savedFileName.
 */
public class SaveOutputProfileDialog extends JFileChooser {
    /**
     * Each constant is the key written to the left of " = " on one line of the profile file, with
     * the value from the matching getter after it. Changing a constant's text changes that key in
     * every file saved from then on.
     */
    private final String profileName = "ProfileName";
    private final String description = "Description";
    private final String watermarkProfileName = "WatermarkProfileName";
    // Image profile
    private final String format = "Format";
    private final String density = "Density";
    private final String colorDepth = "ColorDepth";
    private final String compressType = "CompressType";
    private final String jpegFormatQuality = "JPEGFormatQuality";
    private final String jpegMaxFileSizeEnabled = "JPEGMaxFileSizeEnabled";
    private final String jpegMaxFileSize = "JPEGMaxFileSize";
    private final String pdfBox = "PDFBox";    
    // render engine
    private final String preSamplingEnabled = "PreSamplingEnabled";
    private final String preSamplingDensity = "PreSamplingDensity";
    private final String rotation = "Rotation";
    private final String trimImage = "TrimImage";

    // final resolution
    private final String finalResolutionEnabled = "FinalResolutionEnabled";
    private final String finalResolutionUnit = "FinalResolutionUnit";
    private final String finalResolutionProportionalEnabled = "FinalResolutionProportionalEnabled";
    private final String finalResolutionFixedWidth = "FinalResolutionFixedWidth";
    private final String finalResolutionWidth = "FinalResolutionWidth";
    private final String finalResolutionHeight = "FinalResolutionHeight";
    // base output folder
    private final String outputBaseFolderPath = "OutputBaseFolderPath";
    private final String outputBaseFolderShowToUser = "OutputBaseFolderShowToUser";    
    private final String autoCreateSubfolders = "AutoCreateSubfolders";
    // special output
    private final String specialOutputEnabled = "SpecialOutputEnabled";
    private final String specialKind = "SpecialKind";
    private final String createImagePropertiesFile = "CreateImagePropertiesFile";

    // Flash profile
    private final String flashPath = "FlashPath";
    private final String flashTitle = "FlashTitle";
    private final String flashColor = "FlashColor";
    private final String flashHeader = "FlashHeader";
    private final String flashFooter = "FlashFooter";
    private final String flashControls = "FlashControls";
    // DHTML profile
    private final String dhtmlPath = "DHTMLPath";
    private final String dhtmlTitle = "DHTMLTitle";
    private final String dhtmlColor = "DHTMLColor";
    private final String dhtmlHeader = "DHTMLHeader";
    private final String dhtmlFooter = "DHTMLFooter";
    private final String dhtmlAutoplay = "DHTMLAutoplay";
    private final String dhtmlFade = "DHTMLFade";
    private final String dhtmlDelay = "DHMTLDelay";
    private final String dhtmlBorderWidth = "DHTMLBorderWidth";
    private final String dhtmlBorderColor = "DHTMLBorderColor";
    private final String dhtmlText = "DHTMLText";
    private final String dhtmlLink = "DHTMLLink";

    // animated gif
    private final String animatedGIFPath = "AnimatedGIFPath";
    private final String animatedGIFDelay = "AnimatedGIFDelay";
    
    // multi page TIFF
    private final String multiPageTIFFPath = "MultiPageTIFFPath";

    // Grid layout image
    private final String gridLayoutPath = "GridLayoutPath";
    private final String gridLayoutCR = "GridLayoutCR";
    private final String gridLayoutColumns = "GridLayoutColumns";
    private final String gridLayoutRows = "GridLayoutRows";
    private final String gridLayoutGapX = "GridLayoutGapX";
    private final String gridLayoutGapY = "GridLayoutGapY";
    private final String gridLayoutAlign = "GridLayoutAlign";
    private final String gridLayoutReverseOrder = "GridLayoutReverseOrder";
    private final String gridLayoutBackgroundColor = "GridLayoutBackgroundColor";
    private final String gridLayoutBorderWidth = "GridLayoutBorderWidth";

    /**
     * Stays null when the user cancels or the profile name clashes. It is set only when the file
     * passes every check and is written.
     */
    private String savedFileName = null;
    
    /**
     * baseDir is the folder the dialog opens in on each pass. profileFileName is the target path
     * when ask is false and is replaced by the chosen path when ask is true. owner parents every
     * message box. The outcome is left in savedFileName rather than returned.
     */
    public SaveOutputProfileDialog(
            String baseDir
            , String profileFileName
            , Boolean ask
            , Boolean isAs
            , JFrame owner
            , OutputProfileDatas outputProfileDatas)
    {
        // Save-as always needs a file choice, so isAs=true with ask=false still shows the dialog.
        if (isAs)
             ask=true;
	// Every dialog step uses this chooser, and its selected file and current directory carry the
	// state between loop passes.
	final JFileChooser saveOutputProfileDialog = new JFadeFileChooser();

        // Lists only .oip files, in any letter case such as A.OIP, plus folders so the user can
        // navigate. Because the accept-all filter is turned off below, this is the only filter
        // offered.
        saveOutputProfileDialog.setFileFilter(new FileFilter() {
            @Override
            public boolean accept(File f) {
                return f.getName().toLowerCase().endsWith(".oip") ||
                       f.isDirectory();
            }
            @Override
            public String getDescription() {
                return "FM Output Image Profile (*.oip)";
            }
        });
        saveOutputProfileDialog.setDialogType(JFileChooser.SAVE_DIALOG);
	saveOutputProfileDialog.setFileSelectionMode(JFileChooser.FILES_ONLY);
        if (!isAs)
            saveOutputProfileDialog.setDialogTitle("Save image profile");
        else
            saveOutputProfileDialog.setDialogTitle("Save image profile as...");
	saveOutputProfileDialog.setAcceptAllFileFilterUsed(false);

        Boolean canExit = false;
        // The loop ends on cancel while asking, on a profile name clash, or once a write is
        // attempted. An unwritable folder or a folder outside the profile folder sends the user
        // back to the dialog, or ends the save when no dialog is shown.
        while (!canExit) {
            // Set again on every pass, so after a warning the dialog reopens at baseDir rather
            // than where the user had navigated. When ask is false, this is also the folder the
            // writability check below tests.
            saveOutputProfileDialog.setCurrentDirectory(new File(baseDir));
            // Starts as approved so that, with ask false, the code below runs as though the user
            // had pressed Save.
            int fileValue = JFileChooser.APPROVE_OPTION;
            if (ask)
                fileValue = saveOutputProfileDialog.showSaveDialog(owner);

            // Cancel or close ends the loop only when a dialog was shown, because without one
            // fileValue stays APPROVE_OPTION.
            if (fileValue != JFileChooser.APPROVE_OPTION && ask)
                canExit = true;
            else {
                // Gates the write; it turns true only after the overwrite prompt or on the
                // no-dialog path, and the folder check may reset it.
                Boolean doFileWrite = false;
                // set ".oip" only, if ask = true!
                if (ask) {
                    String fileName = saveOutputProfileDialog.getSelectedFile().
                        toString();
                    // The suffix test ignores case: "web" becomes "web.oip", while "web.OIP" is
                    // kept as it is.
                    if (!fileName.toLowerCase().endsWith(".oip"))
                        saveOutputProfileDialog.setSelectedFile(new File(fileName + ".oip"));

                    // From here on, profileFileName holds the full chosen path, which is both the
                    // name checked for a clash and the value later stored in savedFileName.
                    profileFileName = saveOutputProfileDialog.getSelectedFile().
                        toString();
                }
                    
                // refuse a profile name that is already used by another file
		if (CALSALINToImageView.checkOutputProfileName(profileFileName, 
                    outputProfileDatas.getProfileName())) {
                    // The message shows the profile name taken from outputProfileDatas, not the
                    // file path.
                    String message = "<html>This profile name is already exist:<br />";
                    message += "<b>" + outputProfileDatas.getProfileName() + "</b><br /><br />";
                    message += "Please specify other name for this profile!<br /><br />";
                    JFadeOptionPane op = new JFadeOptionPane(owner,
                        "Existing profile name",
                        new Object[] { message },
                        JOptionPane.DEFAULT_OPTION,
                        "err");
                    // Setting canExit before continue makes the while test fail at once, so the
                    // save ends without a retry, with successSave false and savedFileName still
                    // null.
                    canExit = true;
                    CALSALINToImageView.successSave = false;
                    // exit this while
                    continue;
                }

                // Tests the chooser's current directory, which is where the user navigated when
                // ask is true and baseDir otherwise, not the parent of profileFileName.
                IsRealCanWriteFolder check = new IsRealCanWriteFolder(saveOutputProfileDialog.getCurrentDirectory());
                // When the folder is not writable, none of the steps below run and control goes to
                // the warning branch at the end.
                if (check.IsRealCanWriteFolder()) {
                    if (ask) {
                        // Only the dialog path asks before overwriting; with ask false an existing
                        // file is replaced without a prompt.
                        if (saveOutputProfileDialog.getSelectedFile().exists()) {
                            JFadeOptionPane op = new JFadeOptionPane(owner,
                                    "Overwrite",
                                    new Object[]{"The image profile file is already exist.\n" +
                                                 "Do you want to overwrite it?\n\n"
                                                     },
                                    JOptionPane.YES_NO_OPTION,
                                    null);
                            try {
                                // Closing the prompt leaves a null value, which fails to unbox;
                                // that exception is caught and counts as "No".
                                if ( (Integer) op.getValue() == JOptionPane.YES_OPTION)
                                    doFileWrite = true;
                            } catch (NullPointerException nullEx) {
                            }
                        } else
                            doFileWrite = true;
                    } else {
                        // The write below opens getSelectedFile, so the given path is copied into
                        // the chooser here to make it the target.
                        saveOutputProfileDialog.setSelectedFile(new File(profileFileName));
                        doFileWrite = true;
                    }
                    // The folder check runs only after an overwrite is confirmed, so a user can
                    // agree to overwrite and still be told the folder is wrong.
                    if (doFileWrite) {
                        //
                        // we must ensure that this profile file is saved
                        // ONLY into the "AppDir\profiles\OutputProfiles"
                        // folder!
                        //
                        File testName = new File(profileFileName);
                        // The required folder is built from the working directory: with user.dir
                        // /opt/app and separator /, it is /opt/app/Profiles/OutputProfiles.
                        String appDir = System.getProperty("user.dir");
	                String fileSep = System.getProperty("file.separator");
	                String profileFolder = appDir + fileSep +
                            "Profiles" + fileSep + "OutputProfiles";
                        // Exact string equality on the parent of profileFileName:
                        // /opt/app/Profiles/OutputProfiles/web.oip passes. A bare name such as
                        // web.oip has a null parent and fails, as does a path that differs in
                        // letter case or has an extra separator.
                        if (!profileFolder.equals(testName.getParent())) {
                            String message = "<html>Please save this <b>image profile</b> into:<br />";
                            message += profileFolder + "<br />";
                            message += "folder only!<br /><br />";
                            message += "</html>";
                            JFadeOptionPane op = new JFadeOptionPane(owner,
                                "Wrong selected folder",
                                new Object[] { message },
                                JOptionPane.DEFAULT_OPTION,
                                "err");
                            // A wrong folder cancels this write, and the loop shows the dialog
                            // again. Without a dialog nothing would change, so the save ends.
                            doFileWrite = false;
                            canExit = !ask;
                        }
                    }
                    // Reached with doFileWrite true only when both the overwrite step and the
                    // folder step left it set.
                    if (doFileWrite) {
                            // The name is recorded before the write. An IOException further down
                            // clears it again.
                            savedFileName = profileFileName;
                            // Set before the write, so the loop ends after this attempt whether or
                            // not the write succeeds.
                            canExit = true;
                            // The chooser's selected file, which both branches above set to the
                            // target path.
                            File f = new File(saveOutputProfileDialog.getSelectedFile().toString());
                            // Declared outside the try so the finally block can close it if a
                            // write fails partway through.
                            Writer writer = null;
                            // Lines end with a bare newline whatever the platform.
                            String newline = "\n";
                            try {
                               // FileOutputStream creates the file or truncates an existing one,
                               // and the charset is fixed to UTF-8 rather than the platform
                               // default.
                               writer = new BufferedWriter(new OutputStreamWriter(
                                                           new FileOutputStream(f),
                                                           Charset.forName("UTF-8")));
                                // Lines starting with # form a header carrying the product name,
                                // version and release year from static getters of
                                // CALSALINToImageView.
                                writer.write("# --------------------------------------------------------" + newline);
                                writer.write("# " + CALSALINToImageView.getProductName() + " " + CALSALINToImageView.getAppVersion() + newline);
                                writer.write("# Output Image Profile description file (.oip)" + newline);
                                writer.write("# Please, do not modify it directly!" + newline);
                                writer.write("# (c) Acme Imaging Works 2010-" + CALSALINToImageView.getSoftwareReleaseYear() + ", " +
                                            CALSALINToImageView.getMainWebsite() + newline);
                                writer.write("# --------------------------------------------------------" + newline + newline);
                                writer.write("# Profile main properties" + newline);
                                // Each section ends with a blank line, written as a second newline
                                // after its last key.
                                writer.write(profileName + " = " + outputProfileDatas.getProfileName() + newline);
                                // Newlines and tabs are turned into a backslash followed by n or
                                // t, so multi-line text stays on one line. A null or blank
                                // description writes the key with an empty value.
                                String descriptionText;
                                if (outputProfileDatas.getDescription() != null && 
                                    !outputProfileDatas.getDescription().trim().equals("")) {
                                    descriptionText = outputProfileDatas.getDescription().trim();
                                    // The replacement string reaches the regex engine as \\n,
                                    // which inserts a literal backslash and n; for example, a
                                    // description with a line break between Web and low is written
                                    // as Web\nlow.
                                    descriptionText = descriptionText.replaceAll("\n", "\\\\n");
                                    descriptionText = descriptionText.replaceAll("\t", "\\\\t");                                    
                                    writer.write(description + " = " + descriptionText + newline + newline);
                                } else
                                    writer.write(description + " = " + newline + newline);
                                writer.write("# Watermark profile" + newline);
                                // Only the watermark profile's name is stored, not its settings.
                                writer.write(watermarkProfileName + " = " + outputProfileDatas.getWatermarkProfile().getProfileName() + newline + newline);

                                writer.write("# Image profile properties" + newline);
                                // Values are joined by string concatenation, so a getter that
                                // returns null writes the text null.
                                writer.write(format + " = " + outputProfileDatas.getFormat() + newline);
                                writer.write(density + " = " + outputProfileDatas.getDensity() + newline);
                                writer.write(colorDepth + " = " + outputProfileDatas.getColorDepth() + newline);
                                writer.write(compressType + " = " + outputProfileDatas.getCompressType() + newline);
                                writer.write(jpegFormatQuality + " = " + outputProfileDatas.getJPEGFormatQuality() + newline);
                                writer.write(jpegMaxFileSizeEnabled + " = " + outputProfileDatas.getJPEGMaxFileSizeEnabled() + newline);
                                writer.write(jpegMaxFileSize + " = " + outputProfileDatas.getJPEGMaxFileSize() + newline);
                                writer.write(pdfBox + " = " + outputProfileDatas.getPDFBox() + newline + newline);

                                // Render engine
                                writer.write("# Conversion engine" + newline);
                                writer.write(preSamplingEnabled + " = " + outputProfileDatas.getPreSamplingEnabled() + newline);
                                writer.write(preSamplingDensity + " = " + outputProfileDatas.getPreSamplingDensity() + newline);
                                writer.write(rotation + " = " + outputProfileDatas.getRotation() + newline);
                                writer.write(trimImage + " = " + outputProfileDatas.getTrimImage() + newline + newline);
                        
                                // Final resolution
                                writer.write("# Finalize image" + newline);
                                writer.write(finalResolutionEnabled + " = " + outputProfileDatas.getFinalResolutionEnabled() + newline);
                                writer.write(finalResolutionUnit + " = " + outputProfileDatas.getFinalResolutionUnit() + newline);
                                writer.write(finalResolutionProportionalEnabled + " = " + outputProfileDatas.getFinalResolutionProportionalEnabled() + newline);
                                writer.write(finalResolutionFixedWidth + " = " + outputProfileDatas.getFinalResolutionFixedWidth() + newline);
                                writer.write(finalResolutionWidth + " = " + outputProfileDatas.getFinalResolutionWidth() + newline);
                                writer.write(finalResolutionHeight + " = " + outputProfileDatas.getFinalResolutionHeight() + newline + newline);
                        
                                // Base output folder
                                writer.write("# Base output folder" + newline);
                                writer.write(outputBaseFolderPath + " = " + outputProfileDatas.getOutputBaseFolderPath() + newline);
                                writer.write(outputBaseFolderShowToUser + " = " + outputProfileDatas.getOutputBaseFolderShowToUser() + newline);
                                writer.write(autoCreateSubfolders + " = " + outputProfileDatas.getAutoCreateSubfolders() + newline + newline);                        

                                // Special output
                                writer.write("# Special outputs" + newline);
                                writer.write(specialOutputEnabled + " = " + outputProfileDatas.getSpecialOutputEnabled() + newline);
                                writer.write(specialKind + " = " + outputProfileDatas.getSpecialKind() + newline);                        
                                writer.write(createImagePropertiesFile + " = " + outputProfileDatas.getCreateImagePropertiesFile() + newline + newline);
                        
                                // Flash flip book
                                writer.write("# Flash flip book" + newline);
                                writer.write(flashPath + " = " + outputProfileDatas.getFlashPath() + newline);
                                writer.write(flashTitle + " = " + outputProfileDatas.getFlashTitle() + newline);
                                writer.write(flashColor + " = " + outputProfileDatas.getFlashColor() + newline);
                                // The Flash header and footer get the same trimming and escaping
                                // as the description, and blank ones write an empty value.
                                String flashHeaderText;
                                if (outputProfileDatas.getFlashHeader() != null && 
                                    !outputProfileDatas.getFlashHeader().trim().equals("")) {
                                    flashHeaderText = outputProfileDatas.getFlashHeader().trim();
                                    flashHeaderText = flashHeaderText.replaceAll("\n", "\\\\n");
                                    flashHeaderText = flashHeaderText.replaceAll("\t", "\\\\t");
                                    writer.write(flashHeader + " = " + flashHeaderText + newline);
                                } else
                                    writer.write(flashHeader + " = " + newline);
                                String flashFooterText;
                                if (outputProfileDatas.getFlashFooter() != null && 
                                    !outputProfileDatas.getFlashFooter().trim().equals("")) {
                                    flashFooterText = outputProfileDatas.getFlashFooter().trim();
                                    flashFooterText = flashFooterText.replaceAll("\n", "\\\\n");
                                    flashFooterText = flashFooterText.replaceAll("\t", "\\\\t");
                                    writer.write(flashFooter + " = " + flashFooterText + newline);
                                } else
                                    writer.write(flashFooter + " = " + newline);
                                writer.write(flashControls + " = " + outputProfileDatas.getFlashControls() + newline + newline);                        

                                // DHTML flip book
                                writer.write("# DHTML" + newline);
                                writer.write(dhtmlPath + " = " + outputProfileDatas.getDHTMLPath() + newline);
                                writer.write(dhtmlTitle + " = " + outputProfileDatas.getDHTMLTitle() + newline);
                                writer.write(dhtmlColor + " = " + outputProfileDatas.getDHTMLColor() + newline);
                                // The DHTML header and footer are trimmed and escaped in the same
                                // way as the Flash ones.
                                String dhtmlHeaderText;
                                if (outputProfileDatas.getDHTMLHeader() != null &&
                                    !outputProfileDatas.getDHTMLHeader().trim().equals("")) {
                                    dhtmlHeaderText = outputProfileDatas.getDHTMLHeader().trim();
                                    dhtmlHeaderText = dhtmlHeaderText.replaceAll("\n", "\\\\n");
                                    dhtmlHeaderText = dhtmlHeaderText.replaceAll("\t", "\\\\t");
                                    writer.write(dhtmlHeader + " = " + dhtmlHeaderText + newline);
                                } else
                                    writer.write(dhtmlHeader + " = " + newline);
                                String dhtmlFooterText;
                                if (outputProfileDatas.getDHTMLFooter() != null && 
                                    !outputProfileDatas.getDHTMLFooter().trim().equals("")) {
                                    dhtmlFooterText = outputProfileDatas.getDHTMLFooter().trim();
                                    dhtmlFooterText = dhtmlFooterText.replaceAll("\n", "\\\\n");
                                    dhtmlFooterText = dhtmlFooterText.replaceAll("\t", "\\\\t");
                                    writer.write(dhtmlFooter + " = " + dhtmlFooterText + newline);
                                } else
                                    writer.write(dhtmlFooter + " = " + newline);
                                writer.write(dhtmlAutoplay + " = " + outputProfileDatas.getDHTMLAutoplay() + newline);
                                writer.write(dhtmlFade + " = " + outputProfileDatas.getDHTMLFade() + newline);
                                writer.write(dhtmlDelay + " = " + outputProfileDatas.getDHTMLDelay() + newline);
                                writer.write(dhtmlBorderWidth + " = " + outputProfileDatas.getDHTMLBorderWidth() + newline);
                                writer.write(dhtmlBorderColor + " = " + outputProfileDatas.getDHTMLBorderColor() + newline);
                                writer.write(dhtmlText + " = " + outputProfileDatas.getDHTMLText() + newline);
                                writer.write(dhtmlLink + " = " + outputProfileDatas.getDHTMLLink() + newline + newline);
                                
                                // Animated GIF properties
                                writer.write("# Animated GIF" + newline);
                                writer.write(animatedGIFPath + " = " + outputProfileDatas.getAnimatedGIFPath() + newline);
                                writer.write(animatedGIFDelay + " = " + outputProfileDatas.getAnimatedGIFDelay() + newline + newline);

                                // Multi-page TIFF
                                writer.write("# Multi-page TIFF" + newline);
                                writer.write(multiPageTIFFPath + " = " + outputProfileDatas.getMultiPageTIFFPath() + newline + newline);

                                // Grid layout properties
                                writer.write("# Grid layout image" + newline);
                                writer.write(gridLayoutPath + " = " + outputProfileDatas.getGridLayoutPath() + newline);
                                writer.write(gridLayoutCR + " = " + outputProfileDatas.getGridLayoutCR() + newline);
                                writer.write(gridLayoutColumns + " = " + outputProfileDatas.getGridLayoutColumns() + newline);
                                writer.write(gridLayoutRows + " = " + outputProfileDatas.getGridLayoutRows() + newline);
                                writer.write(gridLayoutGapX + " = " + outputProfileDatas.getGridLayoutGapX() + newline);
                                writer.write(gridLayoutGapY + " = " + outputProfileDatas.getGridLayoutGapY() + newline);
                                writer.write(gridLayoutAlign + " = " + outputProfileDatas.getGridLayoutAlign() + newline);
                                writer.write(gridLayoutReverseOrder + " = " + outputProfileDatas.getGridLayoutReverseOrder() + newline);
                                // A null background colour is written as an empty value rather
                                // than the text null that concatenation would give.
                                String gridBGColorText = outputProfileDatas.getGridLayoutBackgroundColor();
                                if (gridBGColorText == null)
                                    gridBGColorText = "";
                                writer.write(gridLayoutBackgroundColor + " = " + gridBGColorText + newline);
                                writer.write(gridLayoutBorderWidth + " = " + outputProfileDatas.getGridLayoutBorderWidth() + newline);

                                // Flush and close run inside the try, so a failure writing the
                                // last buffered bytes is also reported as a write error. The
                                // profile name list is refreshed only after a successful close.
                                writer.flush();
                                writer.close();
                                // update the profile name list to used for 
                                // combo box model
                                CALSALINToImageView.getOutputProfileNames();
                            } catch (IOException ex) {
                                // Nothing was saved, so the caller gets no file name.
                                savedFileName = null;
                                // canExit stays true, so a failed write ends the save instead of
                                // reopening the dialog.
                                new JFadeOptionPane(owner, "Write error", new Object[] {
                                    "The image profile file can't write!\n\n" },
                                JOptionPane.DEFAULT_OPTION, "err");
                            } finally {
                                // Runs on success too; closing a writer that is already closed has
                                // no effect, and an exception from close here is ignored so it
                                // does not replace the error already reported.
                                try {
                                    if (writer != null)
                                        writer.close();
                                } catch (IOException ex) {
                                }
                            }
                       
                    }
		} else {
                    // An unwritable folder shows a warning, and the loop shows the dialog again.
                    // Without a dialog nothing would change, so the save ends.
                    new JFadeOptionPane(owner, "Warning",new Object[] { 
                        "The selected folder can't write.\n" +
                         "Please, try it again!\n\n" },
                    JOptionPane.DEFAULT_OPTION, "err");
                    canExit = !ask; }
	}}}
    /**
     * @return the savedFileName
     */
    public String getSavedFileName() {
        // Null unless the file was written, so callers must check for null.
        return savedFileName;
    }
}
