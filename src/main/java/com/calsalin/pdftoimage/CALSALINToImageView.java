/*
 * Builds and drives the main window of a PDF-to-image converter, and keeps in static fields the
 * state that other classes read through static getters and setters: product facts, paths, registry
 * settings, licence state, download flags, temp files and output profiles. The constructor first
 * loads the registry settings, checks the stored registration key and lists the output profiles,
 * so both modes see the same state. With the leading arguments "starter" and "cl" it hands the
 * arguments to CommandLineProcess and builds no window. Otherwise it builds the window, whose menu
 * items and tool bar buttons reach the @Action methods by name, and may start a background update
 * check. startConversion copies the table rows into a ConversionVector and passes it with the
 * current profile to ConversionController; processDone unlocks the window again.
 */
package com.calsalin.pdftoimage;

import com.calsalin.pdftoimage.resources.GetVariableValue;
import com.calsalin.pdftoimage.resources.ApplicationUpdater;
import com.calsalin.pdftoimage.resources.ImageDimension;
import com.calsalin.pdftoimage.resources.SilentDownloader;
import com.calsalin.pdftoimage.resources.WinRegistryAccess;
import com.calsalin.pdftoimage.resources.ConversionController;
import com.calsalin.pdftoimage.resources.ConversionVector;
import com.calsalin.pdftoimage.resources.CustomPasswordField;
import com.calsalin.pdftoimage.resources.IsRealCanWriteFolder;
import com.calsalin.pdftoimage.resources.JFadeFileChooser;
import com.calsalin.pdftoimage.resources.JFadeOptionPane;
import com.calsalin.pdftoimage.resources.LogTextArea;
import com.calsalin.pdftoimage.resources.OpenOutputProfileDialog;
import com.calsalin.pdftoimage.resources.OutputProfileDatas;
import com.calsalin.pdftoimage.resources.OutputProfilePanel;
import com.calsalin.pdftoimage.resources.PassEnterTextField;
import com.calsalin.pdftoimage.resources.PDFTable;
import com.calsalin.pdftoimage.resources.PDFTableModel;
import com.calsalin.pdftoimage.resources.PreviewButtonData;
import com.calsalin.pdftoimage.resources.SaveOutputProfileDialog;
import com.calsalin.pdftoimage.resources.TextGenerator;
import com.calsalin.pdftoimage.resources.VisualDownloader;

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
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.EventObject;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.filechooser.FileFilter;

import org.jdesktop.application.FrameView;
import org.jdesktop.application.SingleFrameApplication;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * The application's main frame. It also holds the program's state: product facts, paths,
 * settings read from the registry at start, licence state, temp files and the profile list.
 */
public class CALSALINToImageView extends FrameView {

    // Product facts
    private static final String productName = "FM PDF To Image Converter Pro";
    /**
     * Returned with the other product facts by the static getters further down, and shown in the
     * window title as the version after the product name.
     */
    private static final String appVersion = "2.0";
    private static final String softwareReleaseYear = "2011";
    private static final String mainWebsite = "http://www.vendor-site.example";
    private static final String mainWebsiteShortName = "vendor-site.example";
    /**
     * All three page addresses are built on mainWebsite, so changing that one constant moves them
     * all.
     */
    private static final String productsWebsite = mainWebsite + "/pdf-to-image-converter.html";
    private static final String productsBuyLink = mainWebsite + "/purchase.html";
    private static final String productsUpgradeLicenseLink = mainWebsite + "/upgrade-license.html";
    private static final String webDatabaseProductID = "1";
    /**
     * Handed to the registration and upgrade dialogs and returned by getProductSecurityCode; its
     * value is used as it stands.
     */
    private static final String productSecurityCode = "Fm9dT4xQ2pL7vK3s";
    private static final String ghostscriptVersion = "8.71";
    /**
     * Final and read only through getApplicationTestPhase.
     */
    private static final boolean applicationTestPhase = false;

    // Paths
    private static final String fileSep = System.getProperty("file.separator");
    /**
     * Fixed from the working directory at class load; setWorkDir does not move the temp or profile
     * folders.
     */
    private static final String tempPath = System.getProperty("user.dir") + fileSep + "Temp";
    /**
     * The folder that getOutputProfileNames scans and the open and save profile dialogs receive.
     */
    private static final String outputProfilesPath = System.getProperty("user.dir") + fileSep + "Profiles" + fileSep + "OutputProfiles";
    /**
     * Starts at the process's working directory and is then moved by the add-files dialog or
     * setWorkDir, so the next chooser opens where the last one ended.
     */
    private static String workDir = System.getProperty("user.dir");

    // Settings
    private static boolean autoCheckForUpdates = true;
    /**
     * Holds one of exactly two spellings, "inch" or "milimeter"; readSettings maps any other
     * registry value to "milimeter".
     */
    private static String systemMetrics = "milimeter";
    private static String ghostscriptPath = "";
    private static boolean fadeEffects = true;
    /**
     * Set through setForcedNormalWindows; when true it switches fade effects off whatever
     * fadeEffects holds.
     */
    private static boolean forcedNormalWindows = false;

    // Licence state
    private static boolean trialVersion = true;
    /**
     * Filled only when setTrialVersion accepts the registration key; otherwise these fields keep
     * their reset values.
     */
    private static String registeredName = "";
    private static String licenseType = null;
    private static String legalUserCount = "";

    // Download state
    private static boolean updateDownloading = false;
    /**
     * These flags are static so that the downloader dialogs and update checker can set them
     * through the setters below while this class reads them.
     */
    private static boolean updateCancelDownload = false;
    private static boolean updateDownloadError = false;
    private static boolean cancelDownload = false;
    private static boolean downloadError = false;
    /**
     * Checked when a silent update download reaches 100 percent; if it is set, the download is not
     * counted as a newer version.
     */
    private static boolean globalDownloadError = false;
    private static boolean downloadedNewerVersion = false;

    // Temp files, special output sizes and output profiles
    private static List tempVector = new Vector();
    /**
     * Shared through static methods, so any class can clear or fill it; this class itself only
     * hands it out.
     */
    private static List specialOutputSizesVector = new Vector();
    /**
     * Replaced by a new list on each getOutputProfileNames call, so a reference obtained earlier
     * does not see later scans.
     */
    private static List outputProfileVector = new Vector();

    /** False in console mode, where no window is shown. */
    public static boolean isGUIMode = true;

    // The window's parts
    private PDFTableModel pdfTableModel;
    private PDFTable pdfTable;
    private OutputProfilePanel outputProfilePanel;
    private JProgressBar currentProgressBar;
    private JProgressBar allProcessProgressBar;
    private JLabel processingFileNameLabel;
    private JTextArea logTextArea;
    /**
     * Created with the view, before the mode is known, so it exists in console mode too, although
     * there only the window's actions use it.
     */
    private ConversionController conversionController = new ConversionController();
    private Logger logger;
    /** Cleared by the save dialog when a profile could not be saved. */
    public static boolean successSave = true;

    /**
     * The order matters: settings, licence and profiles are loaded before the mode check, so
     * command-line runs see them, while window building and the update check happen only in GUI
     * mode.
     */
    public CALSALINToImageView(SingleFrameApplication app, String[] args) {
        super(app);

        // Loaded before anything else, because the update check further down reads
        // autoCheckForUpdates.
        readSettings();
        setTrialVersion();
        getOutputProfileNames();

        // "starter cl ..." runs the conversion from the command line
        if (args != null && args.length >= 2 && args[0].equals("starter") && args[1].equals("cl")) {
            // Cleared before CommandLineProcess runs, so code it calls can tell through isGUIMode
            // that no window exists.
            isGUIMode = false;
            // Returning here leaves all window fields null, so methods that touch the table, panel
            // or bars must not run in console mode.
            new CommandLineProcess(args);
            return;
        }

        // ----- window contents
        initComponents();

        // ----- silent check for a newer version, in the background
        if (autoCheckForUpdates) {
            // Run on its own thread so that the update check does not hold up the constructor; the
            // dialog owner is the frame built just above.
            new Thread(new Runnable() {
                public void run() {
                    new ApplicationUpdater(getFrame(), true, false);
                }
            }).start();
        }
    }

    /** Reads the user's settings from the registry. */
    private void readSettings() {
        // Any stored value but "false" turns update checks and fade effects on, so a missing
        // setting means on.
        WinRegistryAccess winRegistryAccess = new WinRegistryAccess();
        autoCheckForUpdates = !winRegistryAccess.readStringValue("AutoCheckForUpdates").equals("false");
        systemMetrics = winRegistryAccess.readStringValue("Unit").equals("inch") ? "inch" : "milimeter";
        fadeEffects = !winRegistryAccess.readStringValue("FadeEffects").equals("false");
        try {
            // A failed lookup leaves an empty path rather than stopping the start-up.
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
        // All four licence fields are reset first, so any early return or exception below leaves a
        // plain trial state, even when this is called again after a new registration.
        trialVersion = true;
        registeredName = "";
        licenseType = null;
        legalUserCount = "";
        try {
            String regkey = new WinRegistryAccess().readFromRegistrationKey();
            // A key must be longer than 32 characters and of even length, because it is split into
            // hex byte pairs; for example 64 characters give a 32-character key and 32 characters,
            // or 16 bytes, of data.
            if (regkey == null || regkey.length() <= 32 || (regkey.length() & 1) != 0) {
                return;
            }
            // The trailing 32 hex characters become a 16-byte AES key; the rest is the ciphertext.
            String securityCode = regkey.substring(regkey.length() - 32);
            regkey = regkey.substring(0, regkey.length() - 32);

            // No padding is used, so the decrypted bytes come back as the whole blocks; trim()
            // below removes leading and trailing characters up to the space, which include zero
            // bytes.
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hexToBytes(securityCode), "AES"),
                    new IvParameterSpec("4HCrk1E3uqYY9JvH".getBytes()));
            CipherInputStream cis = new CipherInputStream(new ByteArrayInputStream(hexToBytes(regkey)), cipher);
            ByteArrayOutputStream regKeyDecrypt = new ByteArrayOutputStream();
            // Reads in 8-byte chunks until the stream ends, collecting all decrypted output in
            // regKeyDecrypt.
            byte[] b = new byte[8];
            int i;
            while ((i = cis.read(b)) != -1) {
                regKeyDecrypt.write(b, 0, i);
            }
            cis.close();

            // Fields are split on the literal text ":|:", with the pipe escaped for the regex: [0]
            // must be "[success]", [1] is the name, [2] the licence code and [3] the user count;
            // fewer than four fields means trial.
            String[] decryptedStringArray = regKeyDecrypt.toString().trim().split(":\\|:");
            if (decryptedStringArray.length < 4 || !decryptedStringArray[0].contentEquals("[success]")) {
                return;
            }
            // Codes are matched exactly; any code not listed here, including an empty one, yields
            // "VIP License".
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
            // Set last, so a registration counts only when every step above has succeeded.
            trialVersion = false;
        } catch (Exception ex) {
            // a missing or wrong key leaves the trial version
        }
    }

    /**
     * Turns each pair of hex digits into one byte; for example "0aff" gives {10, -1}. An odd
     * length would make the last substring run past the end, which the length check in
     * setTrialVersion rules out.
     */
    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < hex.length(); i += 2) {
            bytes[i / 2] = (byte) Integer.parseInt(hex.substring(i, i + 2), 16);
        }
        return bytes;
    }

    /**
     * Read by isEnableWindowFadeEffects; setting it to true turns fades off without changing the
     * stored fadeEffects value.
     */
    public void setForcedNormalWindows(boolean value) {
        forcedNormalWindows = value;
    }

    // ----- The main window

    /**
     * Builds the main window: the PDF table, the output profile panel, the two progress bars,
     * the status line and the log area, with the menus and the tool bar of the actions below.
     * The window's size and position come from the registry.
     */
    private void initComponents() {
        // Menu and tool bar entries are looked up by @Action method name, so renaming an action
        // method breaks these strings silently.
        ResourceMap resourceMap = getResourceMap();
        ActionMap actionMap = getContext().getActionMap(CALSALINToImageView.class, this);

        pdfTableModel = new PDFTableModel();
        pdfTable = new PDFTable(pdfTableModel);
        pdfTable.setName("pdfTable");
        JScrollPane tableScrollPane = new JScrollPane(pdfTable);
        tableScrollPane.setPreferredSize(new Dimension(720, 300));

        outputProfilePanel = new OutputProfilePanel(this);
        outputProfilePanel.setName("outputProfilePanel");
        JScrollPane profileScrollPane = new JScrollPane(outputProfilePanel);
        profileScrollPane.setBorder(BorderFactory.createTitledBorder(resourceMap.getString("outputProfilePanel.title")));
        profileScrollPane.setMinimumSize(new Dimension(300, 200));

        currentProgressBar = new JProgressBar();
        currentProgressBar.setName("currentProgressBar");
        currentProgressBar.setStringPainted(true);
        allProcessProgressBar = new JProgressBar();
        allProcessProgressBar.setName("allProcessProgressBar");
        allProcessProgressBar.setStringPainted(true);
        processingFileNameLabel = new JLabel(" ");
        processingFileNameLabel.setName("processingFileNameLabel");
        logTextArea = new JTextArea(8, 60);
        logTextArea.setName("logTextArea");
        logTextArea.setEditable(false);
        logTextArea.setFont(new Font("Monospaced", Font.PLAIN, 11));
        // The text area is registered before initLogger, so the log appender configured there
        // already has a target when the first message arrives.
        LogTextArea.setTextArea(logTextArea);

        JPanel progressPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 4, 2, 4);
        c.anchor = GridBagConstraints.WEST;
        c.gridy = 0;
        // Row 0 holds a label and the bar; the bar alone gets horizontal fill and weight, and
        // those settings are reset before the label of the next row.
        progressPanel.add(new JLabel(resourceMap.getString("currentProgressBar.text")), c);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        progressPanel.add(currentProgressBar, c);
        c.gridy = 1;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        progressPanel.add(new JLabel(resourceMap.getString("allProcessProgressBar.text")), c);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        progressPanel.add(allProcessProgressBar, c);
        c.gridy = 2;
        // From here on items span both columns; the log area, added last with weighty 1, takes all
        // spare height.
        c.gridwidth = 2;
        progressPanel.add(processingFileNameLabel, c);
        c.gridy = 3;
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 1.0;
        progressPanel.add(new JScrollPane(logTextArea), c);

        JSplitPane leftSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tableScrollPane, progressPanel);
        leftSplitPane.setResizeWeight(0.5);
        JSplitPane mainSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftSplitPane, profileScrollPane);
        mainSplitPane.setResizeWeight(0.6);
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setName("mainPanel");
        mainPanel.add(mainSplitPane, BorderLayout.CENTER);

        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        // A null entry adds a separator; every other entry must name an @Action method of this
        // class.
        String[] toolBarActions = { "addPDFFiles", "addURL", "removePDFFiles", null, "startConversion", "stopConversion", null, "openOutputProfile", "saveOutputProfile" };
        for (int i = 0; i < toolBarActions.length; i++) {
            if (toolBarActions[i] == null) {
                toolBar.addSeparator();
            } else {
                JButton button = new JButton(actionMap.get(toolBarActions[i]));
                button.setName(toolBarActions[i] + "Button");
                button.setFocusPainted(false);
                toolBar.add(button);
            }
        }

        JMenuBar menuBar = new JMenuBar();
        menuBar.add(createMenu("fileMenu", new String[] { "addPDFFiles", "addURL", "removePDFFiles", null, "openOutputProfile", "saveOutputProfile", "saveOutputProfileAs", null, "quit" }));
        menuBar.add(createMenu("conversionMenu", new String[] { "startConversion", "stopConversion" }));
        menuBar.add(createMenu("toolsMenu", new String[] { "showPreferences" }));
        menuBar.add(createMenu("helpMenu", new String[] { "showRegistrationDialog", "showUpgradeLicenseDialog", null, "showAboutBox" }));

        setComponent(mainPanel);
        setMenuBar(menuBar);
        setToolBar(toolBar);
        // Runs after the actions exist and before the window is shown, so the idle state, with
        // Stop disabled, is set up front.
        setConverting(false);

        getFrame().setTitle(productName + " " + appVersion);
        getFrame().setIconImage(resourceMap.getImageIcon("mainFrame.icon").getImage());
        readWindowBounds();
        // the profile panel keeps its own width, the PDF list gets the rest
        mainSplitPane.setDividerLocation(getFrame().getWidth() - outputProfilePanel.getPreferredSize().width - 60);
        getFrame().validate();

        // the log of the program goes to the console and the log area
        initLogger();

        // on exit the window's size and position are kept and the temp folder cleaned
        getApplication().addExitListener(new Application.ExitListener() {
            public boolean canExit(EventObject e) {
                return true;
            }

            public void willExit(EventObject e) {
                // The bounds are written while the frame still exists, to be read by
                // readWindowBounds at the next start.
                saveWindowBounds();
                CleanTemp();
            }
        });
    }

    /**
     * Same convention as the tool bar: null means separator, and the menu title comes from the
     * resource key name + ".text".
     */
    private JMenu createMenu(String name, String[] actionNames) {
        ActionMap actionMap = getContext().getActionMap(CALSALINToImageView.class, this);
        JMenu menu = new JMenu(getResourceMap().getString(name + ".text"));
        menu.setName(name);
        for (int i = 0; i < actionNames.length; i++) {
            if (actionNames[i] == null) {
                menu.addSeparator();
            } else {
                JMenuItem item = new JMenuItem(actionMap.get(actionNames[i]));
                item.setName(actionNames[i] + "MenuItem");
                menu.add(item);
            }
        }
        return menu;
    }

    /**
     * Sets the window's size and position as the registry keeps them; without them the window
     * has its default size and SAF centres it.
     */
    private void readWindowBounds() {
        WinRegistryAccess winRegistryAccess = new WinRegistryAccess();
        // If one registry value fails to parse, the values before it stay; for example, a valid
        // width and height but a bad x position keep the stored size with x and y at 0.
        int width = 1200;
        int height = 800;
        int x = 0;
        int y = 0;
        try {
            width = Integer.parseInt(winRegistryAccess.readStringValue("AppMainWindowWidth"));
            height = Integer.parseInt(winRegistryAccess.readStringValue("AppMainWindowHeight"));
            x = Integer.parseInt(winRegistryAccess.readStringValue("AppMainWindowXPos"));
            y = Integer.parseInt(winRegistryAccess.readStringValue("AppMainWindowYPos"));
        } catch (NumberFormatException ex) {
            // not kept yet: the default size
        }
        // a packed and validated frame is shown by SAF as it is, not packed again; without a
        // name SAF keeps no session of its own for it, so the registry alone keeps its bounds
        getFrame().setName(null);
        // Packed before setBounds so the frame is realised and validated, and the explicit bounds
        // then replace the packed size.
        getFrame().pack();
        getFrame().setBounds(x, y, width, height);
        getFrame().validate();
    }

    private void saveWindowBounds() {
        WinRegistryAccess winRegistryAccess = new WinRegistryAccess();
        // Writes the four keys readWindowBounds reads, as decimal strings.
        winRegistryAccess.writeValue("AppMainWindowWidth", Integer.toString(getFrame().getWidth()));
        winRegistryAccess.writeValue("AppMainWindowHeight", Integer.toString(getFrame().getHeight()));
        winRegistryAccess.writeValue("AppMainWindowXPos", Integer.toString(getFrame().getX()));
        winRegistryAccess.writeValue("AppMainWindowYPos", Integer.toString(getFrame().getY()));
    }

    /** Points log4j's root logger at the console and at LogTextArea, as the conversion does. */
    private void initLogger() {
        logger = Logger.getLogger(this.getClass().getName());

        Properties logProperties = new Properties();
        // The root logger at INFO sends every logger's messages of INFO and above to both
        // appenders; DEBUG messages are dropped.
        logProperties.put("log4j.rootLogger", "INFO, CONSOLE, TEXTAREA");
        logProperties.put("log4j.appender.CONSOLE", "org.apache.log4j.ConsoleAppender");
        logProperties.put("log4j.appender.CONSOLE.layout", "org.apache.log4j.PatternLayout");
        logProperties.put("log4j.appender.CONSOLE.layout.ConversionPattern", "%d{dd MMM yyyy - HH:mm:ss} %5.5p:   %m%n");
        // The appender is the LogTextArea class, which writes into the area registered in
        // initComponents.
        logProperties.put("log4j.appender.TEXTAREA", "com.calsalin.pdftoimage.resources.LogTextArea");
        logProperties.put("log4j.appender.TEXTAREA.layout", "org.apache.log4j.PatternLayout");
        logProperties.put("log4j.appender.TEXTAREA.layout.ConversionPattern", "%d{dd MMM yyyy - HH:mm:ss} %5.5p:   %m%n");
        PropertyConfigurator.configure(logProperties);
    }

    /** While converting, only Stop and the dialogs that don't touch the list or profile work. */
    private void setConverting(boolean value) {
        // Each name must be a real @Action, or actionMap.get returns null and this throws.
        ActionMap actionMap = getContext().getActionMap(CALSALINToImageView.class, this);
        String[] idleActions = { "addPDFFiles", "addURL", "removePDFFiles", "startConversion", "openOutputProfile", "saveOutputProfile", "saveOutputProfileAs", "showPreferences" };
        for (int i = 0; i < idleActions.length; i++) {
            // The same flag also locks table editing and the profile panel below, so a running
            // conversion's inputs cannot change.
            actionMap.get(idleActions[i]).setEnabled(!value);
        }
        // Stop is the inverse of the idle actions: it is on only while converting.
        actionMap.get("stopConversion").setEnabled(value);
        pdfTableModel.setEditable(!value);
        outputProfilePanel.setEnabledAll(!value);
    }

    /** The status line under the progress bars. */
    public void setProcessingFileName(String fileName) {
        processingFileNameLabel.setText(fileName);
    }

    /** Called by the conversion on the event thread when it has ended. */
    public void processDone() {
        setConverting(false);
        // The status line takes HTML; the nbsp entity keeps a small gap on the left.
        setProcessingFileName("<html><b>&nbsp;Conversion process done.</b></html>");
        // Repaints so that per-row progress and error marks set during the conversion show up.
        pdfTable.repaint();
    }

    /**
     * Adds a PDF to the table: its page count is read, and for a protected PDF the password is
     * asked. A password that does not open the PDF is kept all the same (page count 0, not known);
     * the conversion then reports the error.
     */
    private void addPDF(String fileName, String alias, String location) {
        // A negative page count with no password is taken as a protected PDF, and the user is
        // asked for its password.
        int pages = ConversionVector.getPagesNum(fileName, null);
        String password = null;
        if (pages < 0) {
            CustomPasswordField passwordField = new CustomPasswordField();
            JFadeOptionPane op = new JFadeOptionPane(getFrame(), "Password protected PDF",
                    new Object[] { "<html>The PDF file <b>" + new File(alias == null ? fileName : alias).getName() + "</b><br />is password protected. Please type its password:<br /><br /></html>", passwordField },
                    JOptionPane.OK_CANCEL_OPTION, null);
            // Closing the dialog leaves a non-Integer value, which counts as cancel; the PDF is
            // then not added.
            if (!(op.getValue() instanceof Integer) || ((Integer) op.getValue()).intValue() != JOptionPane.OK_OPTION) {
                return;
            }
            password = new String(passwordField.getPassword());
            pages = ConversionVector.getPagesNum(fileName, password);
            // A wrong password still adds the row, with 0 pages, so the user can fix the password
            // later in the table.
            if (pages < 0) {
                pages = 0;
            }
        }
        // The alias is null for local files; for online PDFs it is the URL, which startConversion
        // uses to tell them apart.
        pdfTableModel.addPDF(new PreviewButtonData(fileName, alias, password), location, pages);
    }

    // ----- Actions of the main window

    @Action
    public void addPDFFiles() {
        JFadeFileChooser openPDFDialog = new JFadeFileChooser();
        openPDFDialog.setCurrentDirectory(new File(workDir));
        openPDFDialog.setFileFilter(new FileFilter() {
            @Override
            public boolean accept(File f) {
                // Folders are accepted so the user can browse into them, while only names ending
                // in .pdf, in any case, are listed as files.
                return f.getName().toLowerCase().endsWith(".pdf") || f.isDirectory();
            }

            @Override
            public String getDescription() {
                return "Portable Document Format (*.pdf)";
            }
        });
        openPDFDialog.setMultiSelectionEnabled(true);
        openPDFDialog.setDialogTitle("Add PDF files");
        openPDFDialog.setApproveButtonText("Add");
        if (openPDFDialog.showOpenDialog(getFrame()) == JFileChooser.APPROVE_OPTION) {
            File[] files = openPDFDialog.getSelectedFiles();
            // Covers choosers that return an empty array for a single selection, falling back to
            // the one selected file.
            if (files.length == 0 && openPDFDialog.getSelectedFile() != null) {
                files = new File[] { openPDFDialog.getSelectedFile() };
            }
            // Remembered before adding, so the next dialog opens in this folder even if a file
            // turns out unreadable.
            workDir = openPDFDialog.getCurrentDirectory().toString();
            for (int i = 0; i < files.length; i++) {
                // Unreadable files get an error box each, while the rest of the selection is still
                // added.
                if (files[i].canRead()) {
                    addPDF(files[i].toString(), null, files[i].getParent());
                } else {
                    new JFadeOptionPane(getFrame(), "Read error", new Object[] { "Can't read the source file:\n" + files[i] + "\n\n" }, JOptionPane.DEFAULT_OPTION, "err");
                }
            }
        }
    }

    /** Adds an online PDF: the URL is asked, and the PDF downloaded into the temp folder. */
    @Action
    public void addURL() {
        PassEnterTextField urlField = new PassEnterTextField();
        JFadeOptionPane op = new JFadeOptionPane(getFrame(), "Add online PDF",
                new Object[] { "URL of the PDF file (http:// or ftp://):", urlField }, JOptionPane.OK_CANCEL_OPTION, null);
        // Cancel, a closed dialog or an empty URL all return without downloading.
        if (!(op.getValue() instanceof Integer) || ((Integer) op.getValue()).intValue() != JOptionPane.OK_OPTION
                || urlField.getText().trim().equals("")) {
            return;
        }
        // Only spaces are escaped; any other character in the URL is passed through unchanged.
        String url = urlField.getText().trim().replaceAll(" ", "%20");
        // A generated key gives the temp file a fresh name, so repeated downloads of the same URL
        // don't overwrite each other.
        String localPath = tempPath + fileSep + new TextGenerator().generateKey() + ".pdf";
        // Both flags are static and are read only after the download dialog closes, so they are
        // cleared here to drop values left by the last download.
        cancelDownload = false;
        downloadError = false;
        VisualDownloader visualDownloader = new VisualDownloader(getFrame(), "Downloading PDF file...", url, localPath, false);
        visualDownloader.setLocationRelativeTo(getFrame());
        visualDownloader.download();
        visualDownloader.setVisible(true);
        // Noted even on error or cancel, so a partial file is deleted on exit too.
        addToTempVector(localPath);
        if (downloadError) {
            new JFadeOptionPane(getFrame(), "Download error", new Object[] { "Download failed!\n" + url + "\n\n" }, JOptionPane.DEFAULT_OPTION, "err");
        } else if (!cancelDownload) {
            // The location is the URL up to and including its last slash; a URL ending in
            // /dir/x.pdf gives everything up to /dir/.
            addPDF(localPath, url, url.substring(0, url.lastIndexOf("/") + 1));
        }
    }

    @Action
    public void removePDFFiles() {
        // Rows are read before editing is cancelled, and removed from the highest index down, so
        // earlier indices stay valid: for rows {1, 3}, row 3 goes first, then row 1.
        int[] rows = pdfTable.getSelectedRows();
        if (pdfTable.isEditing()) {
            pdfTable.getCellEditor().cancelCellEditing();
        }
        for (int i = rows.length - 1; i >= 0; i--) {
            pdfTableModel.removeRow(rows[i]);
        }
    }

    /**
     * Converts the listed PDFs with the current output profile. As in the command-line mode the
     * images need a writable output folder (or the PDFs' own folders), or a writable special
     * output.
     */
    @Action
    public void startConversion() {
        // Stopping, not cancelling, the editor commits a value still being typed before the rows
        // are read.
        if (pdfTable.isEditing()) {
            pdfTable.getCellEditor().stopCellEditing();
        }
        if (pdfTableModel.getRowCount() == 0) {
            return;
        }
        OutputProfileDatas outputProfileDatas = outputProfilePanel.getOutputProfileDatas();
        boolean writable = true;
        // Without a special output, images need an output folder; with one, only that output's
        // writability is checked.
        if (!outputProfileDatas.isThereRealSpecialOutput()) {
            if (!outputProfileDatas.getOutputBaseFolderPath().equals("")) {
                File f = new File(outputProfileDatas.getOutputBaseFolderPath());
                // If mkdirs creates the folder it counts as writable; if not, because it already
                // exists or creation failed, the folder is tested for writing.
                if (!f.mkdirs() && !new IsRealCanWriteFolder(f).IsRealCanWriteFolder()) {
                    writable = false;
                }
            } else {
                for (int i = 0; i < pdfTableModel.getRowCount(); i++) {
                    PreviewButtonData data = (PreviewButtonData) pdfTableModel.getValueAt(i, 0);
                    // With no base folder, each PDF's own folder is used, so online PDFs, which
                    // have an alias, make the whole run fail this check.
                    if (data.getAlias() != null || !new IsRealCanWriteFolder(new File(data.getFileName()).getParentFile()).IsRealCanWriteFolder()) {
                        writable = false;
                    }
                }
            }
            if (!writable) {
                new JFadeOptionPane(getFrame(), "Output folder", new Object[] { "You must to define a writable output folder!\n\n" }, JOptionPane.DEFAULT_OPTION, "err");
                return;
            }
        } else if (!outputProfileDatas.isWritableSpecialOutput()) {
            new JFadeOptionPane(getFrame(), "Special output", new Object[] { "Can't create the special output image!\nPlease set the special output image's path again!\n\n" }, JOptionPane.DEFAULT_OPTION, "err");
            return;
        }

        ConversionVector conversionVector = new ConversionVector();
        for (int i = 0; i < pdfTableModel.getRowCount(); i++) {
            PreviewButtonData data = (PreviewButtonData) pdfTableModel.getValueAt(i, 0);
            // Errors and progress from an earlier run are cleared per row before the new run
            // starts.
            data.setConversionErrorDescription(null);
            pdfTableModel.setValueAt(Integer.valueOf(0), i, 2);
            // The row index i is passed along so the conversion can report back to the right table
            // row.
            conversionVector.SetVector(data.getScreenName(), data.getFileName(), data.getPassword(),
                    (String) pdfTableModel.getValueAt(i, 4), (String) pdfTableModel.getValueAt(i, 5),
                    ((Integer) pdfTableModel.getValueAt(i, 3)).intValue(), i);
        }
        // Both bars are reset, and the window is locked before the thread starts, so no action can
        // slip in during the run.
        currentProgressBar.setValue(0);
        allProcessProgressBar.setValue(0);
        setConverting(true);
        conversionController.startConversionThread(conversionVector, outputProfileDatas, pdfTable, this, currentProgressBar, allProcessProgressBar, logger);
    }

    @Action
    public void stopConversion() {
        // Only asks the controller to stop; the window stays locked until processDone runs.
        conversionController.stopConversionThread(0);
    }

    @Action
    public void openOutputProfile() {
        new OpenOutputProfileDialog(outputProfilesPath, getFrame(), outputProfilePanel);
    }

    @Action
    public void saveOutputProfile() {
        saveOutputProfile(false);
    }

    @Action
    public void saveOutputProfileAs() {
        saveOutputProfile(true);
    }

    /**
     * Saves the profile into its file, or asks the file when it has none yet (or for "save as").
     * The saved profile is put back into the panel as unchanged.
     */
    private void saveOutputProfile(boolean isAs) {
        OutputProfileDatas outputProfileDatas = outputProfilePanel.getOutputProfileDatas();
        String profileFileName = outputProfileDatas.getProfileFileName();
        // Reset before the dialog, which clears it when saving fails.
        successSave = true;
        SaveOutputProfileDialog saveDialog = new SaveOutputProfileDialog(outputProfilesPath, profileFileName,
                profileFileName == null, isAs, getFrame(), outputProfileDatas);
        // A null saved name means nothing was saved, and the panel is left as it was.
        if (saveDialog.getSavedFileName() != null) {
            outputProfileDatas.setProfileFileName(saveDialog.getSavedFileName());
            outputProfilePanel.setVector(outputProfileDatas.getData(), false);
        }
    }

    @Action
    public void showPreferences() {
        SystemPreferencesDialog preferencesDialog = new SystemPreferencesDialog(this);
        preferencesDialog.setLocationRelativeTo(getFrame());
        preferencesDialog.setVisible(true);
    }

    @Action
    public void showAboutBox() {
        AboutWindow aboutBox = new AboutWindow(this);
        // Registration details are shown only when setTrialVersion accepted a key.
        if (!trialVersion) {
            aboutBox.SetRegistrationInfo(registeredName, licenseType, legalUserCount);
        }
        aboutBox.pack();
        aboutBox.setLocationRelativeTo(getFrame());
        aboutBox.setVisible(true);
    }

    @Action
    public void showRegistrationDialog() {
        RegistrationDialog registrationDialog = new RegistrationDialog(this, productSecurityCode);
        registrationDialog.setLocationRelativeTo(getFrame());
        registrationDialog.setVisible(true);
    }

    @Action
    public void showUpgradeLicenseDialog() {
        UpgradeLicenseDialog upgradeLicenseDialog = new UpgradeLicenseDialog(this, productSecurityCode);
        upgradeLicenseDialog.setLocationRelativeTo(getFrame());
        upgradeLicenseDialog.setVisible(true);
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
        // Loaded from the class path relative to this class's package, as a new image on each
        // call.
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
    /**
     * Fades need both the setting and the absence of the forced-normal flag.
     */
    public static boolean isEnableWindowFadeEffects() { return fadeEffects && !forcedNormalWindows; }
    public static int getChildWindowFadeInSpeed() { return 300; }

    public static String getThemeClassName() {
        // Gives an empty string when no look and feel is installed.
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
        // Marked as downloading before the worker starts, so readers of updateDownloading see it
        // right away.
        updateDownloading = true;
        SilentDownloader.DownloadWorker worker = new SilentDownloader(downloadURL, newFilePath).getDownloadWorker();
        worker.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // Only the 100-percent progress event ends the download; it counts as a newer
                // version only if globalDownloadError is not set by then.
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

    /**
     * Deletes the temp files noted so far. Other files in the Temp folder stay: a downloaded
     * update waits there for its installer.
     */
    public static void CleanTemp() {
        // The boolean results of delete are ignored, so a file that can't be deleted is forgotten
        // anyway once the list is cleared.
        for (int i = 0; i < tempVector.size(); i++) {
            new File((String) tempVector.get(i)).delete();
        }
        tempVector.clear();
    }

    // ----- Special output sizes

    public static List getSpecialOutputSizesVector() { return specialOutputSizesVector; }
    /**
     * Static and shared, so a clear here empties the list for every holder of the reference from
     * getSpecialOutputSizesVector.
     */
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
        // Files are sorted by path for the rows, and names are sorted on their own, so a name's
        // index in the result need not match its row index in outputProfileVector.
        List names = new ArrayList();
        outputProfileVector = new Vector();
        // A missing folder gives null here, which leaves both lists empty.
        File[] files = new File(outputProfilesPath).listFiles();
        if (files != null) {
            java.util.Arrays.sort(files);
            for (int i = 0; i < files.length; i++) {
                if (!files[i].getName().toLowerCase().endsWith(".oip")) continue;
                String name = readProfileName(files[i]);
                // Files without a profile name line, or unreadable ones, are skipped; duplicate
                // names are all kept.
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
                    // Every matching line overwrites name, so the last ProfileName line in the
                    // file wins; a line like "ProfileNameX" also passes this prefix test.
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
        // Rescans the folder first, so profiles saved since the last scan are also checked.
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
