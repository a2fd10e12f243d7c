/*
 * Loads an output image profile (an .oip text file) into an OutputProfileDatas, either through a
 * file-open dialog or directly from a given path with log output. Both constructors read the file
 * as UTF-8 line by line, skip comment and blank lines, and hand each line to a setter chosen by
 * key prefix. On the way they turn booleans, enumerations and escaped text into fixed forms. The
 * dialog constructor reopens the chooser until the user cancels or picks a readable file in the
 * application's Profiles/OutputProfiles folder, then passes the loaded data to an
 * OutputProfilePanel. A WatermarkProfileName line starts a scan of the watermark profile folder,
 * and any parse or read failure ends the file as a damaged profile.
 */
package com.calsalin.pdftoimage.resources;

import com.calsalin.pdftoimage.CALSALINToImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Although the class extends JFileChooser, the chooser the user sees is a separate
 * JFadeFileChooser built and set up in the first constructor. Callers get their work done through
 * the constructors alone: one fills a new OutputProfileDatas and pushes it into a panel, the other
 * fills an OutputProfileDatas supplied by the caller.
 */
public class OpenOutputProfileDialog extends JFileChooser {
    /**
     * Parent window for message boxes. Only the dialog constructor sets it. loadWatermarkProfile
     * shows a box when it is non-null and logs otherwise, so the path constructor, which leaves it
     * null, never opens a window.
     */
    private JFrame owner=null;
    
    /**
     * Profile keys. Each one is tested with String.startsWith against a whole line, so the key
     * only has to open the line, and GetVariableValue takes out the value for it. The ProfileName
     * key is also used to find the name inside watermark profile files.
     */
    private final String profileName = "ProfileName";
    private final String description = "Description";    
    private final String watermarkProfileName = "WatermarkProfileName";

    /**
     * Rendering keys. Density and every other key whose value goes through Integer.valueOf must
     * hold a whole number. Text such as 300dpi throws NumberFormatException and the whole file is
     * reported as damaged.
     */
    private final String format = "Format";
    private final String density = "Density";
    private final String colorDepth = "ColorDepth";
    private final String compressType = "CompressType";

    /**
     * JPEGMaxFileSizeEnabled begins with the full text of JPEGMaxFileSize, so in both parsers its
     * branch must be tested first. If the two branches were swapped, a JPEGMaxFileSizeEnabled=true
     * line would reach Integer.valueOf with true and fail the whole file.
     */
    private final String jpegFormatQuality = "JPEGFormatQuality";
    private final String jpegMaxFileSizeEnabled = "JPEGMaxFileSizeEnabled";
    private final String jpegMaxFileSize = "JPEGMaxFileSize";

    private final String pdfBox = "PDFBox";

    /**
     * Pre-sampling keys: an on/off flag and an integer density, read independently, so either may
     * appear alone.
     */
    private final String preSamplingEnabled = "PreSamplingEnabled";
    private final String preSamplingDensity = "PreSamplingDensity";

    private final String rotation = "Rotation";

    private final String trimImage = "TrimImage";

    /**
     * Final resolution keys. The unit becomes Percent or Pixel, the proportional and fixed-width
     * flags become booleans, and width and height are parsed as integers with no range check here.
     */
    private final String finalResolutionEnabled = "FinalResolutionEnabled";
    private final String finalResolutionUnit = "FinalResolutionUnit";
    private final String finalResolutionProportionalEnabled = "FinalResolutionProportionalEnabled";
    private final String finalResolutionFixedWidth = "FinalResolutionFixedWidth";    
    private final String finalResolutionWidth = "FinalResolutionWidth";
    private final String finalResolutionHeight = "FinalResolutionHeight";

    /**
     * Output folder keys. The path is stored as read, and the two flags follow the same exact-true
     * rule as every other boolean key.
     */
    private final String outputBaseFolderPath = "OutputBaseFolderPath";
    private final String outputBaseFolderShowToUser = "OutputBaseFolderShowToUser";
    private final String autoCreateSubfolders = "AutoCreateSubfolders";

    /**
     * Special output keys. SpecialKind is stored only when its value is one of four names listed
     * in the parser.
     */
    private final String specialOutputEnabled = "SpecialOutputEnabled";
    private final String specialKind = "SpecialKind";

    /**
     * Two keys that feed the same container setting; see the parser branches for which one takes
     * effect.
     */
    private final String generateImagePropertiesFile = "GenerateImagePropertiesFile";
    private final String createImagePropertiesFile = "CreateImagePropertiesFile";

    /**
     * Flash and DHTML keys. Header and footer values may hold the two-character escapes
     * backslash-n and backslash-t, which the parser turns into real newline and tab characters.
     */
    private final String flashPath = "FlashPath";
    private final String flashTitle = "FlashTitle";
    private final String flashColor = "FlashColor";
    private final String flashHeader = "FlashHeader";
    private final String flashFooter = "FlashFooter";
    private final String flashControls = "FlashControls";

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

    private final String animatedGIFPath = "AnimatedGIFPath";
    private final String animatedGIFDelay = "AnimatedGIFDelay";

    private final String multiPageTIFFPath = "MultiPageTIFFPath";

    /**
     * Grid layout keys. GridLayoutCR becomes Column or Row, a blank GridLayoutBackgroundColor is
     * stored as null, and the counts, gaps and border width are integers.
     */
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
     * Set only by initLogger, which only the path constructor calls. The dialog constructor
     * reports through message boxes instead.
     */
    private Logger logger=null;

    /**
     * Runs the whole open-profile interaction. It shows the chooser, checks the choice, parses the
     * file into a new OutputProfileDatas and, if every line parses, passes the resulting data to
     * outputProfilePanel. It returns when the user cancels or once a chosen file passes the
     * checks, whether or not the load then succeeds.
     */
    public OpenOutputProfileDialog(String baseDir, final JFrame owner, OutputProfilePanel outputProfilePanel) {
        this.owner = owner;

        // A new container for this call, so nothing from an earlier open is mixed into the values
        // read here.
        OutputProfileDatas outputProfileDatas = new OutputProfileDatas();

        JFadeFileChooser openOutputProfileDialog = new JFadeFileChooser();
        openOutputProfileDialog.setCurrentDirectory(new File(baseDir));
        // Directories are accepted along with .oip files so the user can still move between
        // folders. The suffix test lowercases the name first, so PROFILE.OIP is listed as well.
        openOutputProfileDialog.setFileFilter(new FileFilter(){
            @Override
            public boolean accept(File f) {
                return (f.getName().toLowerCase().endsWith(".oip") || f.isDirectory());
            }
            @Override
            public String getDescription() {
                return "FM Output Image Profile (*.oip)";
            }
        });
        openOutputProfileDialog.setDialogType(JFileChooser.OPEN_DIALOG);
        // FILES_ONLY together with the filter means approving can only return a file, not a
        // folder, as the selection.
        openOutputProfileDialog.setFileSelectionMode(JFileChooser.FILES_ONLY);
        openOutputProfileDialog.setDialogTitle("Open an image profile");
        // Without the all-files entry, the .oip filter is the only one offered, so other file
        // types never appear in the list.
        openOutputProfileDialog.setAcceptAllFileFilterUsed(false);
        openOutputProfileDialog.setApproveButtonText("Open");
        
        // The preview panel is shown beside the file list. Because it is also registered as a
        // property change listener, it receives the chooser's property events, such as changes of
        // the selected file.
        ProfilePreviewPanel profilePreviewPanel = new ProfilePreviewPanel();
        openOutputProfileDialog.setAccessory(profilePreviewPanel);
        openOutputProfileDialog.addPropertyChangeListener(profilePreviewPanel);

        // Declared outside the try so the damaged-file message can still name the path when
        // parsing fails partway.
        String targetFile = "";
        // Loop flag. The readability and folder checks below leave it false, so a refused or
        // unreadable pick brings the chooser back.
        Boolean canExit = false;

        while (!canExit) {
            // Setting the folder again on each pass means a retry starts in baseDir, not in the
            // folder the user last browsed.
            openOutputProfileDialog.setCurrentDirectory(new File(baseDir));
            // showOpenDialog blocks until the user approves or dismisses. Any result other than
            // APPROVE_OPTION, including closing the window or ERROR_OPTION, ends the loop through
            // the else branch.
            int fileValue = openOutputProfileDialog.showOpenDialog(owner);

            if (fileValue == JFileChooser.APPROVE_OPTION) {
                Boolean doFileLoad = false;
                // The folder is checked before the file. An unreadable folder warns and goes
                // straight back to the chooser. An unreadable file shows an error, leaves
                // doFileLoad false and falls through to the enableChanges call before the loop
                // repeats.
                if (openOutputProfileDialog.getCurrentDirectory().canRead()) {
                    if (!openOutputProfileDialog.getSelectedFile().canRead()) {
                        new JFadeOptionPane(owner,
                                            "Read error",
                                            new Object[] {"The selected file can't read.\nPlease, try it again!\n\n"},
                                            JOptionPane.DEFAULT_OPTION, "err");
                    } else {
                        doFileLoad = true;
                    }
                }
                else {
                    new JFadeOptionPane(owner,
                                        "Warning",
                                        new Object[] {"The selected folder can't read.\nPlease, try it again!\n\n"},
                                        JOptionPane.DEFAULT_OPTION, "warn");
                    // continue skips the rest of this pass, including enableChanges;
                    // disableChanges has not been called on this path either.
                    continue;
                }

                if (doFileLoad) {
                    File selectedFile = new File(openOutputProfileDialog.getSelectedFile().toString());
                    String appDir = System.getProperty("user.dir");
                    String fileSep = System.getProperty("file.separator");
                    // Profiles are accepted only when they sit directly in
                    // user.dir/Profiles/OutputProfiles. With user.dir set to /opt/app on a system
                    // using slash separators, the required parent is
                    // /opt/app/Profiles/OutputProfiles.
                    String profileFolder = appDir + fileSep + "Profiles" + fileSep + "OutputProfiles";

                    // This is a plain string comparison. A file in a subfolder fails, and so does
                    // the same folder reached through a path spelled differently, for example with
                    // other letter case or a trailing separator.
                    if (!profileFolder.equals(selectedFile.getParent())) {
                        String message = "<html>Please open the <b>image profile</b> from:<br />";
                            message += profileFolder + "<br />folder only!<br /><br /></html>";

                        new JFadeOptionPane(owner,
                                            "Wrong image profile file path",
                                            new Object[] {message},
                                            JOptionPane.DEFAULT_OPTION, "err");
                        // A refused location leaves canExit false, so once enableChanges has run
                        // the chooser opens again.
                        doFileLoad = false;
                    }
                }

                if (doFileLoad) {
                    try {
                        // disableChanges here is paired with the enableChanges call at the end of
                        // this pass. That call runs after a successful load and after a caught
                        // failure alike, so the container is not left in the disabled state.
                        outputProfileDatas.disableChanges();
                        
                        // canExit is set before any reading. Once a file passes the checks, the
                        // loop ends whatever happens next: a damaged or unreadable file shows the
                        // error box and the constructor returns.
                        canExit = true;
                        targetFile = openOutputProfileDialog.getSelectedFile().toString();
                        File f = new File(targetFile);

                        // The file name is stored before any line is read, so the container holds
                        // it even when parsing later stops.
                        outputProfileDatas.setProfileFileName(targetFile);

                        BufferedReader reader = null;
                        // One GetVariableValue is reused for every line, each time given the
                        // matched key and the full line to take the value from.
                        GetVariableValue line = new GetVariableValue();
                        try {
                            // The file is decoded as UTF-8 whatever the platform's default charset
                            // is, so profiles keep non-ASCII text the same on every system.
                            reader = new BufferedReader(new InputStreamReader(new FileInputStream(f), Charset.forName("UTF-8")));
                            String bufferText = null;

                            while ((bufferText = reader.readLine()) != null) {
                                // Only a line whose first character is # counts as a comment; a #
                                // after leading spaces does not. Keys are tried in the order below
                                // and the first prefix match wins. A line that matches no key is
                                // ignored without notice, and a later line with the same key
                                // overwrites the earlier value.
                                if (!bufferText.startsWith("#") && !bufferText.trim().equals("")) {
                                    // Profile name
                                    if (bufferText.startsWith(profileName)) { outputProfileDatas.setProfileName(line.getVariableValue(profileName, bufferText)); continue; }
                                    // Description
                                    else if (bufferText.startsWith(description)) {
                                        // Turns the two-character escapes backslash-n and
                                        // backslash-t into a real line break and tab. Example:
                                        // Line one\nLine two\tEnd splits into [Line one, Line
                                        // two\tEnd] and is rejoined with a line break after each
                                        // piece. Trimming drops the final break, then the same is
                                        // done for the tab, giving Line one, break, Line two, tab,
                                        // End.
                                        String value = line.getVariableValue(description, bufferText);
                                        if (!value.equals("")) {
                                            String[] stringArray = null;
                                            // In the source, this pattern is the regular
                                            // expression for one literal backslash followed by n,
                                            // not a newline character. The tab split below works
                                            // the same way for backslash-t.
                                            stringArray = value.split("\\\\n");
                                            value = "";
                                            for (int i = 0; i < stringArray.length; i++) { value += stringArray[i] + "\n"; }
                                            // trim also strips any whitespace, including real
                                            // breaks or tabs, from both ends of the whole value,
                                            // not only the separator added after the last piece.
                                            value = value.trim();
                                            stringArray = value.split("\\\\t");
                                            value = "";
                                            for (int i = 0; i < stringArray.length; i++) { value += stringArray[i] + "\t"; }
                                            value = value.trim();
                                        }
                                        // An empty value skips the escape handling and is stored
                                        // as an empty string.
                                        outputProfileDatas.setDescription(value); continue;
                                    }
                                    // Watermark profile name
                                    else if (bufferText.startsWith(watermarkProfileName)) {
                                        // The watermark profile is looked up on disk as soon as
                                        // this line is parsed. Read errors inside the lookup are
                                        // handled there, and a damaged watermark file is reported
                                        // separately from this profile.
                                        outputProfileDatas.setWatermarkProfile(loadWatermarkProfile(line.getVariableValue(watermarkProfileName, bufferText)));
                                        continue;
                                    }
                                    // Output image format
                                    else if (bufferText.startsWith(format)) { outputProfileDatas.setFormat(line.getVariableValue(format, bufferText)); continue; }
                                    // Density
                                    else if (bufferText.startsWith(density)) { outputProfileDatas.setDensity(Integer.valueOf(line.getVariableValue(density, bufferText))); continue; }
                                    // Color Depth
                                    else if (bufferText.startsWith(colorDepth)) {
                                        // Only CMYK, Grayscale or Monochrome is stored, matched
                                        // case-sensitively. Any other text, including an empty
                                        // value or cmyk, leaves the container's existing colour
                                        // depth as it was.
                                        String colordepth = line.getVariableValue(colorDepth, bufferText);
                                        if (colordepth.equals("CMYK") || colordepth.equals("Grayscale") || colordepth.equals("Monochrome")) {
                                            outputProfileDatas.setColorDepth(colordepth);
                                        }
                                        continue;
                                    }
                                    // CompressType
                                    else if (bufferText.startsWith(compressType)) { outputProfileDatas.setCompressType(line.getVariableValue(compressType, bufferText)); continue; }
                                    // JPEG format quality
                                    else if (bufferText.startsWith(jpegFormatQuality)) {
                                        // A quality outside 1 to 100 falls back to 85: 0, -5 and
                                        // 150 all become 85, while 1 and 100 are kept. A
                                        // non-numeric value throws before the range check and
                                        // fails the file.
                                        int jpegQuality = Integer.valueOf(line.getVariableValue(jpegFormatQuality, bufferText));
                                        if ((jpegQuality <= 0) || (jpegQuality > 100) ) { jpegQuality = 85; }
                                        outputProfileDatas.setJPEGFormatQuality(jpegQuality); continue;
                                    }
                                    // JPEG max file size enabled
                                    else if (bufferText.startsWith(jpegMaxFileSizeEnabled)) {
                                        // Boolean keys are true only for the exact lowercase text
                                        // true. True, TRUE, yes or 1 all store false, and so does
                                        // an empty value.
                                        if (line.getVariableValue(jpegMaxFileSizeEnabled, bufferText).equals("true")) { outputProfileDatas.setJPEGMaxFileSizeEnabled(true); }
                                        else { outputProfileDatas.setJPEGMaxFileSizeEnabled(false); }
                                        continue;
                                    }
                                    // JPEG max file size
                                    else if (bufferText.startsWith(jpegMaxFileSize)) { outputProfileDatas.setJPEGMaxFileSize(Integer.valueOf(line.getVariableValue(jpegMaxFileSize, bufferText))); continue; }
                                    // PDFBox
                                    else if (bufferText.startsWith(pdfBox)) { outputProfileDatas.setPDFBox(line.getVariableValue(pdfBox, bufferText)); continue; }
                                    // PreSamplingEnabled
                                    else if (bufferText.startsWith(preSamplingEnabled)) {
                                        if (line.getVariableValue(preSamplingEnabled, bufferText).equals("true")) { outputProfileDatas.setPreSamplingEnabled(true); }
                                        else { outputProfileDatas.setPreSamplingEnabled(false); }
                                        continue;
                                    }
                                    // PreSamplingDensity
                                    else if (bufferText.startsWith(preSamplingDensity)) { outputProfileDatas.setPreSamplingDensity(Integer.valueOf(line.getVariableValue(preSamplingDensity, bufferText))); continue; }
                                    // Rotation
                                    else if (bufferText.startsWith(rotation)) { outputProfileDatas.setRotation(line.getVariableValue(rotation, bufferText)); continue; }
                                    // Trim image
                                    else if (bufferText.startsWith(trimImage)) {
                                        if (line.getVariableValue(trimImage, bufferText).equals("true")) { outputProfileDatas.setTrimImage(true); }
                                        else { outputProfileDatas.setTrimImage(false); }
                                        continue;
                                    }
                                    // FinalResolutionEnabled
                                    else if (bufferText.startsWith(finalResolutionEnabled)) {
                                        if (line.getVariableValue(finalResolutionEnabled, bufferText).equals("true")) { outputProfileDatas.setFinalResolutionEnabled(true); }
                                        else { outputProfileDatas.setFinalResolutionEnabled(false); }
                                        continue;
                                    }
                                    // FinalResolutionUnit
                                    else if (bufferText.startsWith(finalResolutionUnit)) {
                                        // The unit is compared in lower case, so percent, Percent
                                        // and PERCENT all give Percent. Any other text, including
                                        // a misspelling or an empty value, gives Pixel.
                                        if (line.getVariableValue(finalResolutionUnit, bufferText).toLowerCase().equals("percent")) { outputProfileDatas.setFinalResolutionUnit("Percent"); }
                                        else { outputProfileDatas.setFinalResolutionUnit("Pixel"); }
                                        continue;
                                    }
                                    // FinalResolutionProportionalEnabled
                                    else if (bufferText.startsWith(finalResolutionProportionalEnabled)) {
                                        if (line.getVariableValue(finalResolutionProportionalEnabled, bufferText).equals("true")) { outputProfileDatas.setFinalResolutionProportionalEnabled(true); }
                                        else { outputProfileDatas.setFinalResolutionProportionalEnabled(false); }
                                        continue;
                                    }
                                    // FinalResolutionFixedWidth
                                    else if (bufferText.startsWith(finalResolutionFixedWidth)) {
                                        if (line.getVariableValue(finalResolutionFixedWidth, bufferText).equals("true")) { outputProfileDatas.setFinalResolutionFixedWidth(true); }
                                        else { outputProfileDatas.setFinalResolutionFixedWidth(false); }
                                        continue;
                                    }
                                    // FinalResolutionWidth
                                    else if (bufferText.startsWith(finalResolutionWidth)) { outputProfileDatas.setFinalResolutionWidth(Integer.valueOf(line.getVariableValue(finalResolutionWidth, bufferText))); continue; }
                                    // FinalResolutionHeight
                                    else if (bufferText.startsWith(finalResolutionHeight)) { outputProfileDatas.setFinalResolutionHeight(Integer.valueOf(line.getVariableValue(finalResolutionHeight, bufferText))); continue; }
                                    // Output base folder path
                                    else if (bufferText.startsWith(outputBaseFolderPath)) { outputProfileDatas.setOutputBaseFolderPath(line.getVariableValue(outputBaseFolderPath, bufferText)); continue; }
                                    // Output base folder show to user
                                    else if (bufferText.startsWith(outputBaseFolderShowToUser)) {
                                        if (line.getVariableValue(outputBaseFolderShowToUser, bufferText).equals("true")) { outputProfileDatas.setOutputBaseFolderShowToUser(true); }
                                        else { outputProfileDatas.setOutputBaseFolderShowToUser(false); }
                                        continue;
                                    }
                                    // AutoCreateSubfolders
                                    else if (bufferText.startsWith(autoCreateSubfolders)) {
                                        if (line.getVariableValue(autoCreateSubfolders, bufferText).equals("true")) { outputProfileDatas.setAutoCreateSubfolders(true); }
                                        else { outputProfileDatas.setAutoCreateSubfolders(false); }
                                        continue;
                                    }
                                    // SpecialOutputEnabled
                                    else if (bufferText.startsWith(specialOutputEnabled)) {
                                        if (line.getVariableValue(specialOutputEnabled, bufferText).equals("true")) { outputProfileDatas.setSpecialOutputEnabled(true); }
                                        else { outputProfileDatas.setSpecialOutputEnabled(false); }
                                        continue;
                                    }
                                    // SpecialKind
                                    else if (bufferText.startsWith(specialKind)) {
                                        // SpecialKind is kept only for Flash, DHTML, GIF89a or
                                        // TIFF, spelled exactly. flash in lower case, or GIF, is
                                        // dropped, and the earlier value stays.
                                        String specialkind = line.getVariableValue(specialKind, bufferText);
                                        if (specialkind.equals("Flash") || specialkind.equals("DHTML") || specialkind.equals("GIF89a") || specialkind.equals("TIFF")) {
                                            outputProfileDatas.setSpecialKind(specialkind);
                                        }
                                        continue;
                                    }
                                    // GenerateImagePropertiesFile
                                    else if (bufferText.startsWith(generateImagePropertiesFile)) {
                                        // This branch and the next write the same container
                                        // setting. When a file holds both keys, whichever appears
                                        // lower in the file decides the value.
                                        if (line.getVariableValue(generateImagePropertiesFile, bufferText).equals("true")) { outputProfileDatas.setCreateImagePropertiesFile(true); }
                                        else { outputProfileDatas.setCreateImagePropertiesFile(false); }
                                        continue;
                                    }
                                    // CreateImagePropertiesFile
                                    else if (bufferText.startsWith(createImagePropertiesFile)) {
                                        if (line.getVariableValue(createImagePropertiesFile, bufferText).equals("true")) { outputProfileDatas.setCreateImagePropertiesFile(true); }
                                        else { outputProfileDatas.setCreateImagePropertiesFile(false); }
                                        continue;
                                    }
                                    // FlashPath
                                    else if (bufferText.startsWith(flashPath)) { outputProfileDatas.setFlashPath(line.getVariableValue(flashPath, bufferText)); continue; }
                                    // FlashTitle
                                    else if (bufferText.startsWith(flashTitle)) { outputProfileDatas.setFlashTitle(line.getVariableValue(flashTitle, bufferText)); continue; }
                                    // FlashColor
                                    else if (bufferText.startsWith(flashColor)) { outputProfileDatas.setFlashColor(line.getVariableValue(flashColor, bufferText)); continue; }
                                    // FlashHeader
                                    else if (bufferText.startsWith(flashHeader)) {
                                        // Same escape handling as Description: a header value of
                                        // Top\tRight is stored as Top, a tab, Right.
                                        String value = line.getVariableValue(flashHeader, bufferText);
                                        if (!value.equals("")) {
                                            String[] stringArray = null;
                                            stringArray = value.split("\\\\n");
                                            value = "";
                                            for (int i = 0; i < stringArray.length; i++) { value += stringArray[i] + "\n"; }
                                            value = value.trim();
                                            stringArray = value.split("\\\\t");
                                            value = "";
                                            for (int i = 0; i < stringArray.length; i++) { value += stringArray[i] + "\t"; }
                                            value = value.trim();
                                        }
                                        outputProfileDatas.setFlashHeader(value); continue;
                                    }
                                    // FlashFooter
                                    else if (bufferText.startsWith(flashFooter)) {
                                        // Footer text is unescaped the same way, and its leading
                                        // and trailing whitespace is trimmed away as well.
                                        String value = line.getVariableValue(flashFooter, bufferText);
                                        if (!value.equals("")) {
                                            String[] stringArray = null;
                                            stringArray = value.split("\\\\n");
                                            value = "";
                                            for (int i = 0; i < stringArray.length; i++) { value += stringArray[i] + "\n"; }
                                            value = value.trim();
                                            stringArray = value.split("\\\\t");
                                            value = "";
                                            for (int i = 0; i < stringArray.length; i++) { value += stringArray[i] + "\t"; }
                                            value = value.trim();
                                        }
                                        outputProfileDatas.setFlashFooter(value); continue;
                                    }
                                    // FlashControls
                                    else if (bufferText.startsWith(flashControls)) {
                                        if (line.getVariableValue(flashControls, bufferText).equals("true")) { outputProfileDatas.setFlashControls(true); }
                                        else { outputProfileDatas.setFlashControls(false); }
                                        continue;
                                    }
                                    // DHTMLPath
                                    else if (bufferText.startsWith(dhtmlPath)) { outputProfileDatas.setDHTMLPath(line.getVariableValue(dhtmlPath, bufferText)); continue; }
                                    // DHTMLTitle
                                    else if (bufferText.startsWith(dhtmlTitle)) { outputProfileDatas.setDHTMLTitle(line.getVariableValue(dhtmlTitle, bufferText)); continue; }
                                    // DHTMLColor
                                    else if (bufferText.startsWith(dhtmlColor)) { outputProfileDatas.setDHTMLColor(line.getVariableValue(dhtmlColor, bufferText)); continue; }
                                    // DHTMLHeader
                                    else if (bufferText.startsWith(dhtmlHeader)) {
                                        // DHTML header escapes are handled as for the Flash
                                        // header; an empty value is stored unchanged.
                                        String value = line.getVariableValue(dhtmlHeader, bufferText);
                                        if (!value.equals("")) {
                                            String[] stringArray = null;
                                            stringArray = value.split("\\\\n");
                                            value = "";
                                            for (int i = 0; i < stringArray.length; i++) { value += stringArray[i] + "\n"; }
                                            value = value.trim();
                                            stringArray = value.split("\\\\t");
                                            value = "";
                                            for (int i = 0; i < stringArray.length; i++) { value += stringArray[i] + "\t"; }
                                            value = value.trim();
                                        }
                                        outputProfileDatas.setDHTMLHeader(value); continue;
                                    }
                                    // DHTMLFooter
                                    else if (bufferText.startsWith(dhtmlFooter)) {
                                        String value = line.getVariableValue(dhtmlFooter, bufferText);
                                        if (!value.equals("")) {
                                            String[] stringArray = null;
                                            stringArray = value.split("\\\\n");
                                            value = "";
                                            for (int i = 0; i < stringArray.length; i++) { value += stringArray[i] + "\n"; }
                                            value = value.trim();
                                            stringArray = value.split("\\\\t");
                                            value = "";
                                            for (int i = 0; i < stringArray.length; i++) { value += stringArray[i] + "\t"; }
                                            value = value.trim();
                                        }
                                        outputProfileDatas.setDHTMLFooter(value); continue;
                                    }
                                    // DHTMLAutoplay
                                    else if (bufferText.startsWith(dhtmlAutoplay)) {
                                        if (line.getVariableValue(dhtmlAutoplay, bufferText).equals("true")) { outputProfileDatas.setDHTMLAutoplay(true); }
                                        else { outputProfileDatas.setDHTMLAutoplay(false); }
                                        continue;
                                    }
                                    // DHTMLFade
                                    else if (bufferText.startsWith(dhtmlFade)) { outputProfileDatas.setDHTMLFade(Integer.valueOf(line.getVariableValue(dhtmlFade, bufferText))); continue; }
                                    // DHTMLDelay
                                    else if (bufferText.startsWith(dhtmlDelay)) { outputProfileDatas.setDHTMLDelay(Integer.valueOf(line.getVariableValue(dhtmlDelay, bufferText))); continue; }
                                    // DHTMLBorderWidth
                                    else if (bufferText.startsWith(dhtmlBorderWidth)) { outputProfileDatas.setDHTMLBorderWidth(Integer.valueOf(line.getVariableValue(dhtmlBorderWidth, bufferText))); continue; }
                                    // DHTMLBorderColor
                                    else if (bufferText.startsWith(dhtmlBorderColor)) { outputProfileDatas.setDHTMLBorderColor(line.getVariableValue(dhtmlBorderColor, bufferText)); continue; }
                                    // DHTMLText
                                    else if (bufferText.startsWith(dhtmlText)) { outputProfileDatas.setDHTMLText(line.getVariableValue(dhtmlText, bufferText)); continue; }
                                    // DHTMLLink
                                    else if (bufferText.startsWith(dhtmlLink)) { outputProfileDatas.setDHTMLLink(line.getVariableValue(dhtmlLink, bufferText)); continue; }
                                    // AnimatedGIFPath
                                    else if (bufferText.startsWith(animatedGIFPath)) { outputProfileDatas.setAnimatedGIFPath(line.getVariableValue(animatedGIFPath, bufferText)); continue; }
                                    // AnimatedGIFDelay
                                    else if (bufferText.startsWith(animatedGIFDelay)) { outputProfileDatas.setAnimatedGIFDelay(Integer.valueOf(line.getVariableValue(animatedGIFDelay, bufferText))); continue; }
                                    // MultiPageTIFFPath
                                    else if (bufferText.startsWith(multiPageTIFFPath)) { outputProfileDatas.setMultiPageTIFFPath(line.getVariableValue(multiPageTIFFPath, bufferText)); continue; }
                                    // GridLayoutPath
                                    else if (bufferText.startsWith(gridLayoutPath)) { outputProfileDatas.setGridLayoutPath(line.getVariableValue(gridLayoutPath, bufferText)); continue; }
                                    // GridLayoutColumnRow
                                    else if (bufferText.startsWith(gridLayoutCR)) {
                                        // Column in any letter case selects Column. Every other
                                        // value, including Rows or an empty value, selects Row.
                                        if (line.getVariableValue(gridLayoutCR, bufferText).toLowerCase().equals("column")) { outputProfileDatas.setGridLayoutCR("Column"); }
                                        else { outputProfileDatas.setGridLayoutCR("Row"); }
                                        continue;
                                    }
                                    // GridLayoutColumns
                                    else if (bufferText.startsWith(gridLayoutColumns)) { outputProfileDatas.setGridLayoutColumns(Integer.valueOf(line.getVariableValue(gridLayoutColumns, bufferText))); continue; }
                                    // GridLayoutRows
                                    else if (bufferText.startsWith(gridLayoutRows)) { outputProfileDatas.setGridLayoutRows(Integer.valueOf(line.getVariableValue(gridLayoutRows, bufferText))); continue; }
                                    // GridLayoutGapX
                                    else if (bufferText.startsWith(gridLayoutGapX)) { outputProfileDatas.setGridLayoutGapX(Integer.valueOf(line.getVariableValue(gridLayoutGapX, bufferText))); continue; }
                                    // GridLayoutGapY
                                    else if (bufferText.startsWith(gridLayoutGapY)) { outputProfileDatas.setGridLayoutGapY(Integer.valueOf(line.getVariableValue(gridLayoutGapY, bufferText))); continue; }
                                    // GridLayoutAlign
                                    else if (bufferText.startsWith(gridLayoutAlign)) { outputProfileDatas.setGridLayoutAlign(line.getVariableValue(gridLayoutAlign, bufferText)); continue; }
                                    // GridLayoutReverseOrder
                                    else if (bufferText.startsWith(gridLayoutReverseOrder)) {
                                        if (line.getVariableValue(gridLayoutReverseOrder, bufferText).equals("true")) { outputProfileDatas.setGridLayoutReverseOrder(true); }
                                        else { outputProfileDatas.setGridLayoutReverseOrder(false); }
                                        continue;
                                    }
                                    // GridLayoutBackgroundColor
                                    else if (bufferText.startsWith(gridLayoutBackgroundColor)) {
                                        // A background colour that is empty or only spaces is
                                        // stored as null. Otherwise the untrimmed value is stored,
                                        // so spaces around it are kept.
                                        if (!line.getVariableValue(gridLayoutBackgroundColor, bufferText).trim().equals("")) { outputProfileDatas.setGridLayoutBackgroundColor(line.getVariableValue(gridLayoutBackgroundColor, bufferText)); }
                                        else { outputProfileDatas.setGridLayoutBackgroundColor(null); }
                                        continue;
                                    }
                                    // GridLayoutBorderWidth
                                    else if (bufferText.startsWith(gridLayoutBorderWidth)) { outputProfileDatas.setGridLayoutBorderWidth(Integer.valueOf(line.getVariableValue(gridLayoutBorderWidth, bufferText))); continue; }

                                }
                            }
                            // The panel is updated only after the last line has parsed. An
                            // exception anywhere above skips this call, so a damaged file never
                            // reaches the panel, although outputProfileDatas keeps the values read
                            // before the failure.
                            outputProfilePanel.setVector(outputProfileDatas.getData(), false);

                        } catch (FileNotFoundException e) {
                            // reported as a damaged file by the outer catch
                            throw e;
                        } catch (IOException e) {
                            // The exception is rethrown after the finally block has closed the
                            // reader; the outer catch turns it into the damaged-file message.
                            throw e;
                        } finally {
                            // An error while closing is ignored so it cannot replace the outcome
                            // of the read itself.
                            try { if (reader != null) { reader.close(); } }
                            catch (IOException e) {}
                        }

                    } catch (Exception ex) {
                        // Catches anything thrown while parsing, including NumberFormatException
                        // from Integer.valueOf, and names the file's full path in the box.
                        new JFadeOptionPane(owner,
                                            "Output image profile error",
                                            new Object[] {"<html>Damaged output profile file:<br />" + targetFile + "<br /><br /></html>"},
                                            JOptionPane.DEFAULT_OPTION, "err");
                    }
                }
                // Runs after every approved selection, whether it was refused, unreadable, loaded
                // or damaged, before the loop decides whether to show the chooser again.
                outputProfileDatas.enableChanges();
            }
            else { canExit = true; }
        }
    }

    /**
     * Loads profileFileName into the caller's outputProfileDatas without any window, reporting
     * through log4j. The container is filled in place and nothing is passed to a panel, so the
     * caller reads the values afterwards. showGettingDataText only controls the two opening log
     * lines.
     */
    public OpenOutputProfileDialog(String profileFileName, OutputProfileDatas outputProfileDatas, boolean showGettingDataText) {
        // The logger must exist before anything else here, since the unreadable-file branch and
        // loadWatermarkProfile (with owner null) both log.
        initLogger();
        if (showGettingDataText) {
            logger.info("");
            logger.info("Getting output profile data...");
        }

        File f = new File(profileFileName);
        Boolean doFileLoad = false;
        // An unreadable file is logged and nothing more happens: the container is untouched and
        // the ready line is not written.
        if (!f.canRead()) {
            logger.error("The image profile file can't read:");
            logger.error(" " + profileFileName);
        } else {
            doFileLoad = true;
        }

        if (doFileLoad) {            
            try {
                // The file name is recorded first, so the container names this file even if
                // parsing stops early.
                outputProfileDatas.setProfileFileName(profileFileName);

                BufferedReader reader = null;
                GetVariableValue line = new GetVariableValue();
                try {
                    // Same UTF-8 reading and line filtering as the dialog constructor, and each
                    // branch below matches its counterpart there. A key added to only one of the
                    // two parsers is read on that path only.
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(f), Charset.forName("UTF-8")));
                    String bufferText = null;

                    while ((bufferText = reader.readLine()) != null) {
                        if (!bufferText.startsWith("#") && !bufferText.trim().equals("")) {
                            // Profile name
                            if (bufferText.startsWith(profileName)) { outputProfileDatas.setProfileName(line.getVariableValue(profileName, bufferText)); continue; }
                            // Description
                            else if (bufferText.startsWith(description)) {
                                // Escapes in the value become real characters: A\nB is stored as
                                // A, a line break, then B.
                                String value = line.getVariableValue(description, bufferText);
                                if (!value.equals("")) {
                                    String[] stringArray = null;
                                    stringArray = value.split("\\\\n");
                                    value = "";
                                    for (int i = 0; i < stringArray.length; i++) { value += stringArray[i] + "\n"; }
                                    value = value.trim();
                                    stringArray = value.split("\\\\t");
                                    value = "";
                                    for (int i = 0; i < stringArray.length; i++) { value += stringArray[i] + "\t"; }
                                    value = value.trim();
                                }
                                outputProfileDatas.setDescription(value); continue;
                            }
                            // Watermark profile name
                            else if (bufferText.startsWith(watermarkProfileName)) {
                                // owner is null on this path, so a damaged watermark profile is
                                // written to the log rather than shown in a box.
                                outputProfileDatas.setWatermarkProfile(loadWatermarkProfile(line.getVariableValue(watermarkProfileName, bufferText)));
                                continue;
                            }
                            // Output image format
                            else if (bufferText.startsWith(format)) { outputProfileDatas.setFormat(line.getVariableValue(format, bufferText)); continue; }
                            // Density
                            else if (bufferText.startsWith(density)) { outputProfileDatas.setDensity(Integer.valueOf(line.getVariableValue(density, bufferText))); continue; }
                            // Color Depth
                            else if (bufferText.startsWith(colorDepth)) {
                                String colordepth = line.getVariableValue(colorDepth, bufferText);
                                // The same three accepted depths, matched case-sensitively, so a
                                // value such as grayscale is ignored.
                                if (colordepth.equals("CMYK") || colordepth.equals("Grayscale") || colordepth.equals("Monochrome")) { outputProfileDatas.setColorDepth(colordepth); }
                                continue;
                            }
                            // CompressType
                            else if (bufferText.startsWith(compressType)) { outputProfileDatas.setCompressType(line.getVariableValue(compressType, bufferText)); continue; }
                            // JPEG format quality
                            else if (bufferText.startsWith(jpegFormatQuality)) {
                                int jpegQuality = Integer.valueOf(line.getVariableValue(jpegFormatQuality, bufferText));
                                // For example, a JPEGFormatQuality value of 101 is stored as 85,
                                // while 90 is stored unchanged.
                                if ((jpegQuality <= 0) || (jpegQuality > 100) ) { jpegQuality = 85; }
                                outputProfileDatas.setJPEGFormatQuality(jpegQuality); continue;
                            }
                            // JPEG max file size enabled
                            else if (bufferText.startsWith(jpegMaxFileSizeEnabled)) {
                                // JPEGMaxFileSizeEnabled has to stay ahead of the JPEGMaxFileSize
                                // branch below, because its key begins with that shorter key.
                                if (line.getVariableValue(jpegMaxFileSizeEnabled, bufferText).equals("true")) { outputProfileDatas.setJPEGMaxFileSizeEnabled(true); }
                                else { outputProfileDatas.setJPEGMaxFileSizeEnabled(false); }
                                continue;
                            }
                            // JPEG max file size
                            else if (bufferText.startsWith(jpegMaxFileSize)) { outputProfileDatas.setJPEGMaxFileSize(Integer.valueOf(line.getVariableValue(jpegMaxFileSize, bufferText))); continue; }
                            // PDFBox
                            else if (bufferText.startsWith(pdfBox)) { outputProfileDatas.setPDFBox(line.getVariableValue(pdfBox, bufferText)); continue; }
                            // PreSamplingEnabled
                            else if (bufferText.startsWith(preSamplingEnabled)) {
                                if (line.getVariableValue(preSamplingEnabled, bufferText).equals("true")) { outputProfileDatas.setPreSamplingEnabled(true); }
                                else { outputProfileDatas.setPreSamplingEnabled(false); }
                                continue;
                            }
                            // PreSamplingDensity
                            else if (bufferText.startsWith(preSamplingDensity)) { outputProfileDatas.setPreSamplingDensity(Integer.valueOf(line.getVariableValue(preSamplingDensity, bufferText))); continue; }
                            // Rotation
                            else if (bufferText.startsWith(rotation)) { outputProfileDatas.setRotation(line.getVariableValue(rotation, bufferText)); continue; }
                            // Trim image
                            else if (bufferText.startsWith(trimImage)) {
                                if (line.getVariableValue(trimImage, bufferText).equals("true")) { outputProfileDatas.setTrimImage(true); }
                                else { outputProfileDatas.setTrimImage(false); }
                                continue;
                            }
                            // FinalResolutionEnabled
                            else if (bufferText.startsWith(finalResolutionEnabled)) {
                                if (line.getVariableValue(finalResolutionEnabled, bufferText).equals("true")) { outputProfileDatas.setFinalResolutionEnabled(true); }
                                else { outputProfileDatas.setFinalResolutionEnabled(false); }
                                continue;
                            }
                            // FinalResolutionUnit
                            else if (bufferText.startsWith(finalResolutionUnit)) {
                                // Anything other than percent, in any letter case, is stored as
                                // Pixel.
                                if (line.getVariableValue(finalResolutionUnit, bufferText).toLowerCase().equals("percent")) { outputProfileDatas.setFinalResolutionUnit("Percent"); }
                                else { outputProfileDatas.setFinalResolutionUnit("Pixel"); }
                                continue;
                            }
                            // FinalResolutionProportionalEnabled
                            else if (bufferText.startsWith(finalResolutionProportionalEnabled)) {
                                if (line.getVariableValue(finalResolutionProportionalEnabled, bufferText).equals("true")) { outputProfileDatas.setFinalResolutionProportionalEnabled(true); }
                                else { outputProfileDatas.setFinalResolutionProportionalEnabled(false); }
                                continue;
                            }
                            // FinalResolutionFixedWidth
                            else if (bufferText.startsWith(finalResolutionFixedWidth)) {
                                if (line.getVariableValue(finalResolutionFixedWidth, bufferText).equals("true")) { outputProfileDatas.setFinalResolutionFixedWidth(true); }
                                else { outputProfileDatas.setFinalResolutionFixedWidth(false); }
                                continue;
                            }
                            // FinalResolutionWidth
                            else if (bufferText.startsWith(finalResolutionWidth)) { outputProfileDatas.setFinalResolutionWidth(Integer.valueOf(line.getVariableValue(finalResolutionWidth, bufferText))); continue; }
                            // FinalResolutionHeight
                            else if (bufferText.startsWith(finalResolutionHeight)) { outputProfileDatas.setFinalResolutionHeight(Integer.valueOf(line.getVariableValue(finalResolutionHeight, bufferText))); continue; }
                            // Output base folder path
                            else if (bufferText.startsWith(outputBaseFolderPath)) { outputProfileDatas.setOutputBaseFolderPath(line.getVariableValue(outputBaseFolderPath, bufferText)); continue; }
                            // Output base folder show to user
                            else if (bufferText.startsWith(outputBaseFolderShowToUser)) {
                                if (line.getVariableValue(outputBaseFolderShowToUser, bufferText).equals("true")) { outputProfileDatas.setOutputBaseFolderShowToUser(true); }
                                else { outputProfileDatas.setOutputBaseFolderShowToUser(false); }
                                continue;
                            }
                            // AutoCreateSubfolders
                            else if (bufferText.startsWith(autoCreateSubfolders)) {
                                if (line.getVariableValue(autoCreateSubfolders, bufferText).equals("true")) { outputProfileDatas.setAutoCreateSubfolders(true); }
                                else { outputProfileDatas.setAutoCreateSubfolders(false); }
                                continue;
                            }
                            // SpecialOutputEnabled
                            else if (bufferText.startsWith(specialOutputEnabled)) {
                                if (line.getVariableValue(specialOutputEnabled, bufferText).equals("true")) { outputProfileDatas.setSpecialOutputEnabled(true); }
                                else { outputProfileDatas.setSpecialOutputEnabled(false); }
                                continue;
                            }
                            // SpecialKind
                            else if (bufferText.startsWith(specialKind)) {
                                String specialkind = line.getVariableValue(specialKind, bufferText);
                                // Unknown kinds such as Gif89a are ignored; only the four exact
                                // names replace the current value.
                                if (specialkind.equals("Flash") || specialkind.equals("DHTML") || specialkind.equals("GIF89a") || specialkind.equals("TIFF")) { outputProfileDatas.setSpecialKind(specialkind); }
                                continue;
                            }
                            // GenerateImagePropertiesFile
                            else if (bufferText.startsWith(generateImagePropertiesFile)) {
                                // Writes the same setting as CreateImagePropertiesFile, so the
                                // later of the two lines in the file wins.
                                if (line.getVariableValue(generateImagePropertiesFile, bufferText).equals("true")) { outputProfileDatas.setCreateImagePropertiesFile(true); }
                                else { outputProfileDatas.setCreateImagePropertiesFile(false); }
                                continue;
                            }
                            // CreateImagePropertiesFile
                            else if (bufferText.startsWith(createImagePropertiesFile)) {
                                if (line.getVariableValue(createImagePropertiesFile, bufferText).equals("true")) { outputProfileDatas.setCreateImagePropertiesFile(true); }
                                else { outputProfileDatas.setCreateImagePropertiesFile(false); }
                                continue;
                            }
                            // FlashPath
                            else if (bufferText.startsWith(flashPath)) { outputProfileDatas.setFlashPath(line.getVariableValue(flashPath, bufferText)); continue; }
                            // FlashTitle
                            else if (bufferText.startsWith(flashTitle)) { outputProfileDatas.setFlashTitle(line.getVariableValue(flashTitle, bufferText)); continue; }
                            // FlashColor
                            else if (bufferText.startsWith(flashColor)) { outputProfileDatas.setFlashColor(line.getVariableValue(flashColor, bufferText)); continue; }
                            // FlashHeader
                            else if (bufferText.startsWith(flashHeader)) {
                                // Flash header escapes are unescaped and the result trimmed,
                                // exactly as in the dialog constructor's branch.
                                String value = line.getVariableValue(flashHeader, bufferText);
                                if (!value.equals("")) {
                                    String[] stringArray = null;
                                    stringArray = value.split("\\\\n");
                                    value = "";
                                    for (int i = 0; i < stringArray.length; i++) { value += stringArray[i] + "\n"; }
                                    value = value.trim();
                                    stringArray = value.split("\\\\t");
                                    value = "";
                                    for (int i = 0; i < stringArray.length; i++) { value += stringArray[i] + "\t"; }
                                    value = value.trim();
                                }
                                outputProfileDatas.setFlashHeader(value); continue;
                            }
                            // FlashFooter
                            else if (bufferText.startsWith(flashFooter)) {
                                String value = line.getVariableValue(flashFooter, bufferText);
                                if (!value.equals("")) {
                                    String[] stringArray = null;
                                    stringArray = value.split("\\\\n");
                                    value = "";
                                    for (int i = 0; i < stringArray.length; i++) { value += stringArray[i] + "\n"; }
                                    value = value.trim();
                                    stringArray = value.split("\\\\t");
                                    value = "";
                                    for (int i = 0; i < stringArray.length; i++) { value += stringArray[i] + "\t"; }
                                    value = value.trim();
                                }
                                outputProfileDatas.setFlashFooter(value); continue;
                            }
                            // FlashControls
                            else if (bufferText.startsWith(flashControls)) {
                                if (line.getVariableValue(flashControls, bufferText).equals("true")) { outputProfileDatas.setFlashControls(true); }
                                else { outputProfileDatas.setFlashControls(false); }
                                continue;
                            }
                            // DHTMLPath
                            else if (bufferText.startsWith(dhtmlPath)) { outputProfileDatas.setDHTMLPath(line.getVariableValue(dhtmlPath, bufferText)); continue; }
                            // DHTMLTitle
                            else if (bufferText.startsWith(dhtmlTitle)) { outputProfileDatas.setDHTMLTitle(line.getVariableValue(dhtmlTitle, bufferText)); continue; }
                            // DHTMLColor
                            else if (bufferText.startsWith(dhtmlColor)) { outputProfileDatas.setDHTMLColor(line.getVariableValue(dhtmlColor, bufferText)); continue; }
                            // DHTMLHeader
                            else if (bufferText.startsWith(dhtmlHeader)) {
                                // Empty DHTML header values bypass the unescaping and are stored
                                // as empty strings.
                                String value = line.getVariableValue(dhtmlHeader, bufferText);
                                if (!value.equals("")) {
                                    String[] stringArray = null;
                                    stringArray = value.split("\\\\n");
                                    value = "";
                                    for (int i = 0; i < stringArray.length; i++) { value += stringArray[i] + "\n"; }
                                    value = value.trim();
                                    stringArray = value.split("\\\\t");
                                    value = "";
                                    for (int i = 0; i < stringArray.length; i++) { value += stringArray[i] + "\t"; }
                                    value = value.trim();
                                }
                                outputProfileDatas.setDHTMLHeader(value); continue;
                            }
                            // DHTMLFooter
                            else if (bufferText.startsWith(dhtmlFooter)) {
                                String value = line.getVariableValue(dhtmlFooter, bufferText);
                                if (!value.equals("")) {
                                    String[] stringArray = null;
                                    stringArray = value.split("\\\\n");
                                    value = "";
                                    for (int i = 0; i < stringArray.length; i++) { value += stringArray[i] + "\n"; }
                                    value = value.trim();
                                    stringArray = value.split("\\\\t");
                                    value = "";
                                    for (int i = 0; i < stringArray.length; i++) { value += stringArray[i] + "\t"; }
                                    value = value.trim();
                                }
                                outputProfileDatas.setDHTMLFooter(value); continue;
                            }
                            // DHTMLAutoplay
                            else if (bufferText.startsWith(dhtmlAutoplay)) {
                                if (line.getVariableValue(dhtmlAutoplay, bufferText).equals("true")) { outputProfileDatas.setDHTMLAutoplay(true); }
                                else { outputProfileDatas.setDHTMLAutoplay(false); }
                                continue;
                            }
                            // DHTMLFade
                            else if (bufferText.startsWith(dhtmlFade)) { outputProfileDatas.setDHTMLFade(Integer.valueOf(line.getVariableValue(dhtmlFade, bufferText))); continue; }
                            // DHTMLDelay
                            else if (bufferText.startsWith(dhtmlDelay)) { outputProfileDatas.setDHTMLDelay(Integer.valueOf(line.getVariableValue(dhtmlDelay, bufferText))); continue; }
                            // DHTMLBorderWidth
                            else if (bufferText.startsWith(dhtmlBorderWidth)) { outputProfileDatas.setDHTMLBorderWidth(Integer.valueOf(line.getVariableValue(dhtmlBorderWidth, bufferText))); continue; }
                            // DHTMLBorderColor
                            else if (bufferText.startsWith(dhtmlBorderColor)) { outputProfileDatas.setDHTMLBorderColor(line.getVariableValue(dhtmlBorderColor, bufferText)); continue; }
                            // DHTMLText
                            else if (bufferText.startsWith(dhtmlText)) { outputProfileDatas.setDHTMLText(line.getVariableValue(dhtmlText, bufferText)); continue; }
                            // DHTMLLink
                            else if (bufferText.startsWith(dhtmlLink)) { outputProfileDatas.setDHTMLLink(line.getVariableValue(dhtmlLink, bufferText)); continue; }
                            // AnimatedGIFPath
                            else if (bufferText.startsWith(animatedGIFPath)) { outputProfileDatas.setAnimatedGIFPath(line.getVariableValue(animatedGIFPath, bufferText)); continue; }
                            // AnimatedGIFDelay
                            else if (bufferText.startsWith(animatedGIFDelay)) { outputProfileDatas.setAnimatedGIFDelay(Integer.valueOf(line.getVariableValue(animatedGIFDelay, bufferText))); continue; }
                            // MultiPageTIFFPath
                            else if (bufferText.startsWith(multiPageTIFFPath)) { outputProfileDatas.setMultiPageTIFFPath(line.getVariableValue(multiPageTIFFPath, bufferText)); continue; }
                            // GridLayoutPath
                            else if (bufferText.startsWith(gridLayoutPath)) { outputProfileDatas.setGridLayoutPath(line.getVariableValue(gridLayoutPath, bufferText)); continue; }
                            // GridLayoutColumnRow
                            else if (bufferText.startsWith(gridLayoutCR)) {
                                // Any letter case of column selects Column; every other value
                                // selects Row.
                                if (line.getVariableValue(gridLayoutCR, bufferText).toLowerCase().equals("column")) { outputProfileDatas.setGridLayoutCR("Column"); }
                                else { outputProfileDatas.setGridLayoutCR("Row"); }
                                continue;
                            }
                            // GridLayoutColumns
                            else if (bufferText.startsWith(gridLayoutColumns)) { outputProfileDatas.setGridLayoutColumns(Integer.valueOf(line.getVariableValue(gridLayoutColumns, bufferText))); continue; }
                            // GridLayoutRows
                            else if (bufferText.startsWith(gridLayoutRows)) { outputProfileDatas.setGridLayoutRows(Integer.valueOf(line.getVariableValue(gridLayoutRows, bufferText))); continue; }
                            // GridLayoutGapX
                            else if (bufferText.startsWith(gridLayoutGapX)) { outputProfileDatas.setGridLayoutGapX(Integer.valueOf(line.getVariableValue(gridLayoutGapX, bufferText))); continue; }
                            // GridLayoutGapY
                            else if (bufferText.startsWith(gridLayoutGapY)) { outputProfileDatas.setGridLayoutGapY(Integer.valueOf(line.getVariableValue(gridLayoutGapY, bufferText))); continue; }
                            // GridLayoutAlign
                            else if (bufferText.startsWith(gridLayoutAlign)) { outputProfileDatas.setGridLayoutAlign(line.getVariableValue(gridLayoutAlign, bufferText)); continue; }
                            // GridLayoutReverseOrder
                            else if (bufferText.startsWith(gridLayoutReverseOrder)) {
                                if (line.getVariableValue(gridLayoutReverseOrder, bufferText).equals("true")) { outputProfileDatas.setGridLayoutReverseOrder(true); }
                                else { outputProfileDatas.setGridLayoutReverseOrder(false); }
                                continue;
                            }
                            // GridLayoutBackgroundColor
                            else if (bufferText.startsWith(gridLayoutBackgroundColor)) {
                                // GetVariableValue is called twice on the same line: the first
                                // result is only tested for blankness, and the second, untrimmed,
                                // is the one stored.
                                if (!line.getVariableValue(gridLayoutBackgroundColor, bufferText).trim().equals("")) { outputProfileDatas.setGridLayoutBackgroundColor(line.getVariableValue(gridLayoutBackgroundColor, bufferText)); }
                                else { outputProfileDatas.setGridLayoutBackgroundColor(null); }
                                continue;
                            }
                            // GridLayoutBorderWidth
                            else if (bufferText.startsWith(gridLayoutBorderWidth)) { outputProfileDatas.setGridLayoutBorderWidth(Integer.valueOf(line.getVariableValue(gridLayoutBorderWidth, bufferText))); }
                        }
                    }

                } catch (FileNotFoundException e) {
                    // logged as a damaged profile by the outer catch
                    throw e;
                } catch (IOException e) {
                    // Passed on to the outer catch once the finally block has closed the reader.
                    throw e;
                } finally {
                    // A failed close is ignored, so it does not override how the read ended.
                    try { if (reader != null) { reader.close(); } }
                    catch (IOException e) {}
                }

            } catch (Exception ex) {
                // The logged name is whatever the container held when parsing failed. It is the
                // file's own ProfileName only if that line came before the failing one; otherwise
                // it is the value the container had on entry.
                logger.error("Damaged output profile: " + outputProfileDatas.getProfileName());
                logger.error("in " + profileFileName);
            }
        // Written after every attempted load of a readable file, including one that was just
        // logged as damaged.
        logger.info(" ready.");
        }
    }

    /**
     * Returns a WatermarkProfile for the given profile name. It returns a new empty profile when
     * the name is empty, the licence type is User License, or no .wpf file in
     * user.dir/Profiles/WatermarkProfiles carries that ProfileName. A matching file is passed to
     * OpenWatermarkProfile; if that yields no profile, an empty one is returned and the problem is
     * reported.
     */
    private WatermarkProfile loadWatermarkProfile(String watermarkProfileName) {
        WatermarkProfile retValue = new WatermarkProfile();

        // For a User License the requested name is cleared, so no watermark profile is loaded. A
        // null licence type leaves the name as given.
        if (CALSALINToImageView.getLicenseType() != null) {
            if (CALSALINToImageView.getLicenseType().equals("User License")) { watermarkProfileName = ""; }
        }

        // An empty name skips the folder scan entirely and returns the new empty profile.
        if (!watermarkProfileName.equals("")) {
            String fileSep = System.getProperty("file.separator");
            File f = new File(System.getProperty("user.dir") + fileSep + "Profiles" + fileSep + "WatermarkProfiles");
            // The folder is created when missing, so on a first run the scan finds an empty folder
            // and returns the empty profile.
            if (!f.exists()) { f.mkdirs(); }
        
            String[] fList = f.list();
            boolean getit = false;
            // Entries are visited in the order File.list returns them, which Java does not
            // guarantee to be sorted.
            for (int i=0; i< fList.length; i++) { 
                    if (!getit) {
                        File wpf = new File(f.toString() + fileSep + fList[i]);
                        // Only readable regular files whose path ends in .wpf, in any letter case,
                        // are opened; folders and other files are passed over.
                        if ((wpf.canRead()) && (wpf.isFile()) && (wpf.getAbsolutePath().toLowerCase().endsWith(".wpf"))) {
                            BufferedReader reader = null;
                            GetVariableValue line = new GetVariableValue();
                            try {
                                reader = new BufferedReader(new InputStreamReader(new FileInputStream(wpf), Charset.forName("UTF-8")));
                                String bufferText = null;

                                // Only ProfileName lines matter here; the other keys in the file
                                // are left to OpenWatermarkProfile.
                                while ((bufferText = reader.readLine()) != null) {
                                    if (!bufferText.startsWith("#") && !bufferText.trim().equals("")) {
                                        // Profile name
                                        if (bufferText.startsWith(profileName)) {
                                            String wProfileName = line.getVariableValue(profileName, bufferText);
                                            // The names must match exactly, including letter case,
                                            // as returned by GetVariableValue.
                                            if (wProfileName.equals(watermarkProfileName)) {
                                                // The file's path is stored on retValue before
                                                // retValue is passed to OpenWatermarkProfile.
                                                retValue.setFileName(wpf.toString());
                                                OpenWatermarkProfile openWProfile = new OpenWatermarkProfile(retValue);
                                
                                                // A null result counts as a damaged file: retValue
                                                // is replaced with a new empty profile, dropping the
                                                // file name set above.
                                                if (openWProfile.getWatermarkProfile() == null) {
                                                    retValue = new WatermarkProfile();
                                                    // owner decides how this is reported: a message box
                                                    // under the dialog constructor, a log line under the
                                                    // path constructor.
                                                    if (!(owner == null)) {
                                                        new JFadeOptionPane(owner,
                                                                            "Watermark profile error",
                                                                            new Object[] {"<html>Damaged attached watermark profile: <b>" + watermarkProfileName + "</b><br />" + "File: " + wpf.toString() + "<br /><br /></html>"},
                                                                            JOptionPane.DEFAULT_OPTION, "err");
                                                    }
                                                    else { logger.error("Damaged attached watermark profile: " + watermarkProfileName); }
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (FileNotFoundException e) {
                            } catch (IOException e) {
                            } finally {
                                // Read errors for one watermark file are swallowed by the catches
                                // above and the scan moves to the next entry, but the stream is
                                // still closed here.
                                try { if (reader != null) { reader.close(); } }
                                catch (IOException e) {}
                            }
                        }
                    }
            }
        }

        // Returns either the profile prepared during the scan or the new empty instance created at
        // the start.
        return retValue;
    }

    /**
     * Sets up log4j from properties built in code. PropertyConfigurator.configure replaces the
     * root logger's level and appenders, so each path-constructor instance rebuilds the same
     * console and text-area output.
     */
    private void initLogger() {
        logger = Logger.getLogger(this.getClass().getName());

        Properties logProperties = new Properties();

        // With the root level at INFO, info, warn, error and fatal messages reach both appenders,
        // and debug messages are dropped.
        logProperties.put("log4j.rootLogger", "INFO, CONSOLE, TEXTAREA");

        logProperties.put("log4j.appender.CONSOLE", "org.apache.log4j.ConsoleAppender");
        logProperties.put("log4j.appender.CONSOLE.layout","org.apache.log4j.PatternLayout");
        // Each line holds the day, abbreviated month and year, a dash and the time, then the level
        // in exactly five characters, then the message. INFO is left-padded to five characters and
        // ERROR fits as it is.
        logProperties.put("log4j.appender.CONSOLE.layout.ConversionPattern", "%d{dd MMM yyyy - HH:mm:ss} %5.5p:   %m%n");

        // log4j creates the TEXTAREA appender by class name from this package; it gets the same
        // formatted lines as the console.
        logProperties.put("log4j.appender.TEXTAREA", "com.calsalin.pdftoimage.resources.LogTextArea");
        logProperties.put("log4j.appender.TEXTAREA.layout","org.apache.log4j.PatternLayout");
        logProperties.put("log4j.appender.TEXTAREA.layout.ConversionPattern", "%d{dd MMM yyyy - HH:mm:ss} %5.5p:   %m%n");

        PropertyConfigurator.configure(logProperties);
    }

}
