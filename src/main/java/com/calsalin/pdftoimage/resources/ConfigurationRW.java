package com.calsalin.pdftoimage.resources;

import com.calsalin.pdftoimage.CALSALINToImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

/*
 * Class that abstracts read / write operations on configuration file (settings.cfg)
 *
 */
public class ConfigurationRW {

    /**
     * The path is relative, so every read and write resolves against the process working
     * directory, not the jar's folder.
     */
    private static File configFile = new File("settings.cfg");
    private static final String autoCheckForUpdates = "AutoCheckForUpdates";
    private static final String unit = "Unit";
    private static final String ghostscriptPath = "GhostscriptPath";
    private static final String appMainWindowWidth = "AppMainWindowWidth";
    private static final String appMainWindowHeight = "AppMainWindowHeight";
    private static final String appMainWindowXPos = "AppMainWindowXPos";
    /**
     * The key text has to match the file exactly, as every lookup is a prefix match on the raw
     * line.
     */
    private static final String appMainWindowsYPos = "AppMainWindowsYPos";
    private static final String fmTheme = "FMTheme";
    private static final String fadeEffects = "FadeEffects";
    private static final String message = "Message";
    private static final String notify = "Notify";
    private static final String updatePath = "UpdatePath";

    /**
     * Reads the value of the FMTheme field in settings.cfg file from the beginning.
     * 
     * @return String with the value of the field
     */
    public String getLookAndFeel() {
        String ret = "";
        BufferedReader reader = null;
        String bufferText = null;
        GetVariableValue line = new GetVariableValue();

        try {
            reader = new BufferedReader(new FileReader(configFile));
            // The file is scanned to the end, so when the key appears more than once the last line
            // wins; a missing file or key yields "".
            while ((bufferText = reader.readLine()) != null) {

                /* The comment line and the new line characters are redundant, so its will be omitted */
                if ((bufferText.startsWith("#")) || (bufferText.trim().equals("")) ) {
                    continue;
                }
                // The match is a prefix test on the untrimmed line, so leading spaces hide the key
                // and any longer key with this prefix also matches.
                if (bufferText.startsWith(fmTheme)) {
                    ret = line.getVariableValue(fmTheme, bufferText);
                }
            }
        } catch (FileNotFoundException ex) {
            // do nothinh
        } catch (IOException ioex) {
            // do nothing
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                // do nothging
            }
        }
        return ret;
    }

    /**
     * First reads the configuration file and creates its copy, but in the copy saves the new value of 
     * the field, after that the configuration file will be deleted and replaced by its copy, that contains
     * previous fields plus the new value of the field
     * @param value new value of the field
     */
    public void setLookAndFeel(String value) {

        // An existing FMTheme line is replaced; if no such line exists, nothing is appended and
        // the theme stays unset.
        String bufferText = null;
        // Every line is rewritten with the platform separator, so the original line endings are
        // not preserved.
        String newline = System.getProperty("line.separator");
        BufferedReader reader = null;
        FileWriter fwr = null;
        boolean copied = false;
        File configFileCopy = new File("settings.copy");

        try {
            reader = new BufferedReader(new FileReader(configFile));
            fwr = new FileWriter(configFileCopy, false);
            while ((bufferText = reader.readLine()) != null) {
                if (bufferText.startsWith(fmTheme)) {
                    bufferText = fmTheme + " = " + value;
                }
                fwr.write(bufferText + newline);
            }

            fwr.flush();
            fwr.close();
            copied = true;
        } catch (FileNotFoundException ex) {
            // do nothing
        } catch (IOException ioex) {
            // do nothing
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (fwr != null) {
                    fwr.close();
                }
            } catch (IOException e) {
                // do nothging
            }
        }

        /* keep the configuration file when its copy could not be written */
        if (!copied) {
            return;
        }

        /* delete configuration file */
        File f = new File(configFile.toString());
        // The original is deleted before the rename because File.renameTo can fail on some
        // platforms when the target already exists.
        f.delete();

        /* rename copy */
        f = new File("settings.copy");
        f.renameTo(configFile);
    }

    /**
     * Reads the value of the ghostscriptPath field in settings.cfg file from the beginning.
     *
     * @return String with the path of the ghost script tool executable
     */
    public String getGhostscriptPath() {
        String GSPath = "";
        String bufferText = null;
        BufferedReader reader = null;
        GetVariableValue line = new GetVariableValue();

        try {
            reader = new BufferedReader(new FileReader(configFile));
            while ((bufferText = reader.readLine()) != null) {

                /* The comment line and the new line characters are redundant, so its will be omitted */
                if ((bufferText.startsWith("#")) || (bufferText.trim().equals("")) ) {
                    continue;
                }

                if (bufferText.startsWith(ghostscriptPath)) {
                    GSPath = line.getVariableValue(ghostscriptPath, bufferText);
                }
            }
        } catch (FileNotFoundException ex) {
            // do nothinh
        } catch (IOException ioex) {
            // do nothing
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                // do nothging
            }
        }
        return GSPath;
    }

    /**
     * Reads all global parameters from the configuration file and stores their values in CALSALINToImageView
     */
    public void getGlobalVariables() {
        /* because boolean cannot store null values, if there is more than one parameter for a
         * particular parameter in the configuration file, we can be sure that the latest will be
         * used, so we do not have to set the value to the variable before starting to read the
         * file.
         */
        BufferedReader reader = null;
        String bufferText = null;
        GetVariableValue line = new GetVariableValue();

        try {
            reader = new BufferedReader(new FileReader(configFile));

            while ((bufferText = reader.readLine()) != null) {

                /* The comment line and the new line characters are redundant, so its will be omitted */
                if ((bufferText.startsWith("#")) || (bufferText.trim().equals("")) ) {
                    continue;
                }

                /* set variables */
                if (bufferText.startsWith(autoCheckForUpdates)) {
                    // Only the exact, case-sensitive text "true" enables the flag; any other
                    // value, including empty, disables it.
                    if (line.getVariableValue(autoCheckForUpdates, bufferText).equals("true")) {
                        CALSALINToImageView.setAutoCheckForUpdates(true);
                    } else {
                        CALSALINToImageView.setAutoCheckForUpdates(false);
                    }
                } else if (bufferText.startsWith(unit)) {
                    String value = line.getVariableValue(unit, bufferText);
                    // Any value other than "milimeter", spelled this way, falls back to inch.
                    if (value.equals("milimeter")) {
                        CALSALINToImageView.setSystemMetrics("milimeter");
                    } else {
                        CALSALINToImageView.setSystemMetrics("inch");
                    }
                } else if (bufferText.startsWith(ghostscriptPath)) {
                    // An empty path in the file means "look it up", so the registry is consulted
                    // only in that case.
                    if (!line.getVariableValue(ghostscriptPath, bufferText).equals("")) {
                        CALSALINToImageView.setGhostscriptPath(line.getVariableValue(ghostscriptPath, bufferText));
                    } else {

                        /* Read the ghostscript path from the system registry */
                        String bufStr = "";
                        WinRegistryAccess winRegistryAccess = new WinRegistryAccess();
                        try {
                            bufStr = winRegistryAccess.readGhostscriptPath();
                        } catch (Exception e) {
                            /* do nothing */
                        }
                        // Registry failures and a null result both end up as "", so the view never
                        // receives null.
                        if (bufStr == null) {
                            bufStr = "";
                        }
                        CALSALINToImageView.setGhostscriptPath(bufStr);
                    }
                } else if (bufferText.startsWith(fadeEffects)) {
                    if (line.getVariableValue(fadeEffects, bufferText).equals("true")) {
                        CALSALINToImageView.setFadeEffects(true);
                    } else {
                        CALSALINToImageView.setFadeEffects(false);
                    }
                } else if (bufferText.startsWith(updatePath)) {
                    String value = line.getVariableValue(updatePath, bufferText);
                    // The path is not stored; it only marks that a newer version is available, and
                    // only when that file exists.
                    if (!value.equals("")) {
                        File f = new File(value);
                        if (f.exists()) {
                            CALSALINToImageView.setDownloadedNewerVersion();
                        }
                    }
                }
            }
        } catch (FileNotFoundException ex) {
            // do nothinh
        } catch (IOException ioex) {
            // do nothing
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                // do nothging
            }
        }

    }


    /**
     * First get the value of the message parameter from the configuration file,
     * then deletes the value, and returns the previously obtained value.
     *
     * @return readed message
     */
    public String getMessage() {

        String readedMessage = "";
        String bufferText = null;
        String newline = System.getProperty("line.separator");
        BufferedReader reader = null;
        FileWriter fwr = null;
        boolean copied = false;
        File configFileCopy = new File("settings.copy");
        GetVariableValue line = new GetVariableValue();

        try {
            // Comment lines are not skipped here, but a line starting with "#" can never start
            // with the key.
            reader = new BufferedReader(new FileReader(configFile));
            fwr = new FileWriter(configFileCopy, false);
            while ((bufferText = reader.readLine()) != null) {
                // The key line is kept with an empty value, so the message is returned once and
                // reads back as "" afterwards.
                if (bufferText.startsWith(message)) {
                    readedMessage = line.getVariableValue(message, bufferText);
                    bufferText = message + " = ";
                }
                fwr.write(bufferText + newline);
            }

            fwr.flush();
            fwr.close();
            copied = true;
        } catch (FileNotFoundException ex) {
            // do nothing
        } catch (IOException ioex) {
            // do nothing
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (fwr != null) {
                    fwr.close();
                }
            } catch (IOException e) {
                // do nothging
            }
        }

        /* keep the configuration file when its copy could not be written */
        if (!copied) {
            return readedMessage;
        }

        /* delete configuration file */
        File f = new File(configFile.toString());
        f.delete();

        /* rename copy */
        f = new File("settings.copy");
        f.renameTo(configFile);

        // With several Message lines, the last one's value is returned and all of them are
        // cleared.
        return readedMessage;
    }

    
    /**
     * Saves the main window size and position in the configuration file
     * @param vec - Vector whose elements in the particular order to be saved
     */
    public void saveAppMainWindowPosition(Vector vec) {
        String bufferText = null;
        String newline = System.getProperty("line.separator");
        BufferedReader reader = null;
        FileWriter fwr = null;
        boolean copied = false;
        File configFileCopy = new File("settings.copy");

        try {
            reader = new BufferedReader(new FileReader(configFile));
            fwr = new FileWriter(configFileCopy, false);
            while ((bufferText = reader.readLine()) != null) {
                if (bufferText.startsWith(appMainWindowWidth)) {
                    // The vector must hold Integers in the order width, height, x, y. Each index
                    // is read only when its key line exists, so a short vector or a non-Integer
                    // element fails only for keys present in the file.
                    bufferText = appMainWindowWidth + " = " + (Integer) vec.get(0);
                } else if (bufferText.startsWith(appMainWindowHeight)) {
                    bufferText = appMainWindowHeight + " = " + (Integer) vec.get(1);
                } else if (bufferText.startsWith(appMainWindowXPos)) {
                    bufferText = appMainWindowXPos + " = " + (Integer) vec.get(2);
                } else if (bufferText.startsWith(appMainWindowsYPos)) {
                    bufferText = appMainWindowsYPos + " = " + (Integer) vec.get(3);
                } else if (bufferText.startsWith(fadeEffects)) {
                    // Fade effects are saved from the view's current state alongside the window
                    // geometry.
                    bufferText = fadeEffects + " = " + CALSALINToImageView.isEnableWindowFadeEffects();
                }
                // Keys missing from the file are not added, so a value is saved only when its line
                // already exists.
                fwr.write(bufferText + newline);
            }

            fwr.flush();
            fwr.close();
            copied = true;
        } catch (FileNotFoundException ex) {
            // do nothing
        } catch (IOException ioex) {
            // do nothing
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (fwr != null) {
                    fwr.close();
                }
            } catch (IOException e) {
                // do nothging
            }
        }

        /* keep the configuration file when its copy could not be written */
        if (!copied) {
            return;
        }

        /* delete configuration file */
        File f = new File(configFile.toString());
        f.delete();

        /* rename copy */
        f = new File("settings.copy");
        f.renameTo(configFile);
    }

    /**
     * Read application window parameters from the settings file
     * @return Vector whose elements hold the window width, height, x and y position in that order
     */
    public Vector getAppMainWindowPosition() {
        String bufferText = null;
        BufferedReader reader = null;

        GetVariableValue line = new GetVariableValue();
        // Elements are appended in the order the key lines appear in the file, not in a fixed slot
        // order. Missing keys shorten the vector and duplicate keys lengthen it, so callers should
        // check its size.
        Vector vec = new Vector();
        try {
            reader = new BufferedReader(new FileReader(configFile));
            while ((bufferText = reader.readLine()) != null) {

                /* set variables */
                if (bufferText.startsWith(appMainWindowWidth)) {
                    try {
                        vec.add(Integer.valueOf(line.getVariableValue(appMainWindowWidth, bufferText)));
                    } catch (NumberFormatException numEx) {
                        // A non-numeric value becomes 0 rather than dropping the entry, so the
                        // count of entries still follows the count of key lines.
                        vec.add(0);
                    }
                } else if (bufferText.startsWith(appMainWindowHeight)) {
                    try {
                        vec.add(Integer.valueOf(line.getVariableValue(appMainWindowHeight, bufferText)));
                    } catch (NumberFormatException numEx) {
                        vec.add(0);
                    }
                } else if (bufferText.startsWith(appMainWindowXPos)) {
                    try {
                        vec.add(Integer.valueOf(line.getVariableValue(appMainWindowXPos, bufferText)));
                    } catch (NumberFormatException numEx) {
                        vec.add(0);
                    }
                } else if (bufferText.startsWith(appMainWindowsYPos)) {
                    try {
                        vec.add(Integer.valueOf(line.getVariableValue(appMainWindowsYPos, bufferText)));
                    } catch (NumberFormatException numEx) {
                        vec.add(0);
                    }
                }
            }
        } catch (FileNotFoundException ex) {
            // do nothinh
        } catch (IOException ioex) {
            // do nothing
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                // do nothging
            }
        }
        // If the file is missing, an empty vector is returned.
        return vec;
    }
}
