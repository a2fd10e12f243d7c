package com.calsalin.pdftoimage;

import com.calsalin.pdftoimage.resources.GetVariableValue;
import com.calsalin.pdftoimage.resources.ApplicationUpdater;
import com.calsalin.pdftoimage.resources.ImageDimension;
import com.calsalin.pdftoimage.resources.SilentDownloader;
import com.calsalin.pdftoimage.resources.WinRegistryAccess;

import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.jdesktop.application.FrameView;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The application's main frame. It also holds the program's state: product facts, paths,
 * settings read from the registry at start, licence state, temp files and the profile list.
 */
public class CALSALINToImageView extends FrameView {

    // Product facts
    private static final String productName = "FM PDF To Image Converter Pro";
    private static final String appVersion = "2.0";
    private static final String softwareReleaseYear = "2011";
    private static final String mainWebsite = "http://www.vendor-site.example";
    private static final String mainWebsiteShortName = "vendor-site.example";
    private static final String productsWebsite = mainWebsite + "/pdf-to-image-converter.html";
    private static final String productsBuyLink = mainWebsite + "/purchase.html";
    private static final String productsUpgradeLicenseLink = mainWebsite + "/upgrade-license.html";
    private static final String webDatabaseProductID = "1";
    private static final String productSecurityCode = "Fm9dT4xQ2pL7vK3s";
    private static final String ghostscriptVersion = "8.71";
    private static final boolean applicationTestPhase = false;

    // Paths
    private static final String fileSep = System.getProperty("file.separator");
    private static final String tempPath = System.getProperty("user.dir") + fileSep + "Temp";
    private static final String outputProfilesPath = System.getProperty("user.dir") + fileSep + "Profiles" + fileSep + "OutputProfiles";
    private static String workDir = System.getProperty("user.dir");

    // Settings
    private static boolean autoCheckForUpdates = true;
    private static String systemMetrics = "milimeter";
    private static String ghostscriptPath = "";
    private static boolean fadeEffects = true;
    private static boolean forcedNormalWindows = false;

    // Licence state
    private static boolean trialVersion = true;
    private static String registeredName = "";
    private static String licenseType = null;
    private static String legalUserCount = "";

    // Download state
    private static boolean updateDownloading = false;
    private static boolean updateCancelDownload = false;
    private static boolean updateDownloadError = false;
    private static boolean cancelDownload = false;
    private static boolean downloadError = false;
    private static boolean globalDownloadError = false;
    private static boolean downloadedNewerVersion = false;

    // Temp files, special output sizes and output profiles
    private static List tempVector = new Vector();
    private static List specialOutputSizesVector = new Vector();
    private static List outputProfileVector = new Vector();

    /** False in console mode, where no window is shown. */
    public static boolean isGUIMode = true;
    /** Cleared by the save dialog when a profile could not be saved. */
    public static boolean successSave = true;

    public CALSALINToImageView(SingleFrameApplication app, String[] args) {
        super(app);

        readSettings();
        setTrialVersion();
        getOutputProfileNames();

        // "starter cl ..." runs the conversion from the command line
        if (args != null && args.length >= 2 && args[0].equals("starter") && args[1].equals("cl")) {
            isGUIMode = false;
            new CommandLineProcess(args);
            return;
        }

        // ----- window contents
        setComponent(new JPanel());
        getFrame().setTitle(productName + " " + appVersion);
        getFrame().setSize(800, 600);
        getFrame().setLocationRelativeTo(null);

        // ----- silent check for a newer version, in the background
        if (autoCheckForUpdates) {
            new Thread(new Runnable() {
                public void run() {
                    new ApplicationUpdater(getFrame(), true, false);
                }
            }).start();
        }
    }

    /** Reads the user's settings from the registry. */
    private void readSettings() {
        WinRegistryAccess winRegistryAccess = new WinRegistryAccess();
        autoCheckForUpdates = !winRegistryAccess.readStringValue("AutoCheckForUpdates").equals("false");
        systemMetrics = winRegistryAccess.readStringValue("Unit").equals("inch") ? "inch" : "milimeter";
        fadeEffects = !winRegistryAccess.readStringValue("FadeEffects").equals("false");
        try {
            ghostscriptPath = winRegistryAccess.readGhostscriptPath();
        } catch (Exception e) {
            ghostscriptPath = "";
        }
    }

    /**
     * Reads the stored registration key and checks it as the registration dialog does: the last
     * 32 hexadecimal characters are the key of the rest, which must decrypt to a "[success]" record.
     */
    public void setTrialVersion() {
        trialVersion = true;
        registeredName = "";
        licenseType = null;
        legalUserCount = "";
        try {
            String regkey = new WinRegistryAccess().readFromRegistrationKey();
            if (regkey == null || regkey.length() <= 32 || (regkey.length() & 1) != 0) {
                return;
            }
            String securityCode = regkey.substring(regkey.length() - 32);
            regkey = regkey.substring(0, regkey.length() - 32);

            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hexToBytes(securityCode), "AES"),
                    new IvParameterSpec("4HCrk1E3uqYY9JvH".getBytes()));
            CipherInputStream cis = new CipherInputStream(new ByteArrayInputStream(hexToBytes(regkey)), cipher);
            ByteArrayOutputStream regKeyDecrypt = new ByteArrayOutputStream();
            byte[] b = new byte[8];
            int i;
            while ((i = cis.read(b)) != -1) {
                regKeyDecrypt.write(b, 0, i);
            }
            cis.close();

            String[] decryptedStringArray = regKeyDecrypt.toString().trim().split(":\\|:");
            if (decryptedStringArray.length < 4 || !decryptedStringArray[0].contentEquals("[success]")) {
                return;
            }
            if (decryptedStringArray[2].contentEquals("s")) {
                licenseType = "User License";
            } else if (decryptedStringArray[2].contentEquals("specuser")) {
                licenseType = "Special User License";
            } else if (decryptedStringArray[2].contentEquals("non-profit")) {
                licenseType = "Non-Profit License";
            } else if (decryptedStringArray[2].contentEquals("site")) {
                licenseType = "Site License";
            } else {
                licenseType = "VIP License";
            }
            registeredName = new String(decryptedStringArray[1].getBytes(), Charset.forName("UTF-8"));
            legalUserCount = decryptedStringArray[3];
            trialVersion = false;
        } catch (Exception ex) {
            // a missing or wrong key leaves the trial version
        }
    }

    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < hex.length(); i += 2) {
            bytes[i / 2] = (byte) Integer.parseInt(hex.substring(i, i + 2), 16);
        }
        return bytes;
    }

    public void setForcedNormalWindows(boolean value) {
        forcedNormalWindows = value;
    }

    public void setProcessingFileName(String fileName) {
    }

    public void processDone() {
    }

    // ----- Product facts

    public static String getProductName() { return productName; }
    public static String getAppVersion() { return appVersion; }
    public static String getSoftwareReleaseYear() { return softwareReleaseYear; }
    public static String getMainWebsite() { return mainWebsite; }
    public static String getMainWebsiteShortName() { return mainWebsiteShortName; }
    public static String getProductsWebsite() { return productsWebsite; }
    public static String getProductsBuyLink() { return productsBuyLink; }
    public static String getProductsUpgrageLicenseLink() { return productsUpgradeLicenseLink; }
    public static String getWebDatabaseProductID() { return webDatabaseProductID; }
    public static String getProductSecurityCode() { return productSecurityCode; }
    public static String getGhostscriptVersion() { return ghostscriptVersion; }
    public static boolean getApplicationTestPhase() { return applicationTestPhase; }

    /** The trial stamp put on the images of an unregistered copy. */
    public static Image getCryptedWatermarkImage() {
        return new ImageIcon(CALSALINToImageView.class.getResource("resources/images/trial_watermark.png")).getImage();
    }

    // ----- Paths and tools

    public static String getTempPath() { return tempPath; }
    public static String getWorkDir() { return workDir; }
    public static void setWorkDir(String dir) { workDir = dir; }
    public static String getImageMagickPath() { return "/usr/bin/convert"; }
    public static String getImageMagickIdentifyPath() { return "/usr/bin/identify"; }

    // ----- Settings

    public static boolean getAutoCheckForUpdates() { return autoCheckForUpdates; }
    public static void setAutoCheckForUpdates(boolean value) { autoCheckForUpdates = value; }
    public static String getSystemMetrics() { return systemMetrics; }
    public static void setSystemMetrics(String value) { systemMetrics = value; }
    public static String getGhostscriptPath() { return ghostscriptPath; }
    public static void setGhostscriptPath(String path) { ghostscriptPath = path; }
    public static void setFadeEffects(boolean value) { fadeEffects = value; }
    public static boolean isEnableWindowFadeEffects() { return fadeEffects && !forcedNormalWindows; }
    public static int getChildWindowFadeInSpeed() { return 300; }

    public static String getThemeClassName() {
        return UIManager.getLookAndFeel() == null ? "" : UIManager.getLookAndFeel().getClass().getName();
    }

    // ----- Licence state

    public static boolean getTrialVersion() { return trialVersion; }
    public static String getRegisteredName() { return registeredName; }
    public static String getLicenseType() { return licenseType; }

    // ----- Download state

    public static boolean getUpdateDownloading() { return updateDownloading; }
    public static void setUpdateDownloading(boolean value) { updateDownloading = value; }
    public static boolean getUpdateCancelDownload() { return updateCancelDownload; }
    public static void setUpdateCancelDownload(boolean value) { updateCancelDownload = value; }
    public static boolean getUpdateDownloadError() { return updateDownloadError; }
    public static void setUpdateDownloadError(boolean value) { updateDownloadError = value; }
    public static boolean getCancelDownload() { return cancelDownload; }
    public static void setCancelDownload(boolean value) { cancelDownload = value; }
    public static void setDownloadError(boolean value) { downloadError = value; }
    public static void setGlobalDownloadError(boolean value) { globalDownloadError = value; }
    public static boolean getDownloadedNewerVersion() { return downloadedNewerVersion; }
    public static void setDownloadedNewerVersion() { downloadedNewerVersion = true; }

    /** Downloads the newer version found by the silent check in the background. */
    public static void setNewerVersionData(String currentVersion, String downloadURL, String newFilePath) {
        updateDownloading = true;
        SilentDownloader.DownloadWorker worker = new SilentDownloader(downloadURL, newFilePath).getDownloadWorker();
        worker.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if ("progress".equals(evt.getPropertyName()) && ((Integer) evt.getNewValue()).intValue() == 100) {
                    updateDownloading = false;
                    if (!globalDownloadError)
                        downloadedNewerVersion = true;
                }
            }
        });
        worker.execute();
    }

    // ----- Temp files

    public static void addToTempVector(String path) {
        tempVector.add(path);
    }

    /** Deletes the temp files noted so far and empties the Temp folder. */
    public static void CleanTemp() {
        for (int i = 0; i < tempVector.size(); i++) {
            deleteFile(new File((String) tempVector.get(i)));
        }
        tempVector.clear();
        File[] files = new File(tempPath).listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                deleteFile(files[i]);
            }
        }
    }

    private static void deleteFile(File f) {
        File[] files = f.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                deleteFile(files[i]);
            }
        }
        f.delete();
    }

    // ----- Special output sizes

    public static List getSpecialOutputSizesVector() { return specialOutputSizesVector; }
    public static void clearSpecialOutputSizesVector() { specialOutputSizesVector.clear(); }
    public static void addToSpecialOutputSizesVector(ImageDimension dimension) { specialOutputSizesVector.add(dimension); }

    // ----- Output profiles

    /** Rows of [profile name, profile file path] of the output profiles, as last read. */
    public static List getOutputProfileVector() { return outputProfileVector; }

    /**
     * Reads the profile names of the .oip files in Profiles/OutputProfiles anew.
     * @return the profile names, sorted
     */
    public static List getOutputProfileNames() {
        List names = new ArrayList();
        outputProfileVector = new Vector();
        File[] files = new File(outputProfilesPath).listFiles();
        if (files != null) {
            java.util.Arrays.sort(files);
            for (int i = 0; i < files.length; i++) {
                if (!files[i].getName().toLowerCase().endsWith(".oip")) continue;
                String name = readProfileName(files[i]);
                if (name == null) continue;
                List row = new Vector();
                row.add(name);
                row.add(files[i].toString());
                outputProfileVector.add(row);
                names.add(name);
            }
        }
        java.util.Collections.sort(names);
        return names;
    }

    private static String readProfileName(File oip) {
        String name = null;
        GetVariableValue line = new GetVariableValue();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(oip));
            try {
                String bufferText;
                while ((bufferText = reader.readLine()) != null) {
                    if (bufferText.startsWith("ProfileName")) {
                        name = line.getVariableValue("ProfileName", bufferText);
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            // an unreadable profile is not listed
        }
        return name;
    }

    /**
     * Tells whether another profile file than the given one already carries the profile name.
     */
    public static boolean checkOutputProfileName(String profileFileName, String profileName) {
        getOutputProfileNames();
        for (int i = 0; i < outputProfileVector.size(); i++) {
            List row = (List) outputProfileVector.get(i);
            if (row.get(0).equals(profileName)
                    && !new File((String) row.get(1)).getAbsoluteFile().equals(new File(profileFileName).getAbsoluteFile())) {
                return true;
            }
        }
        return false;
    }
}
