package com.calsalin.pdftoimage;

import com.calsalin.pdftoimage.resources.ConfigurationRW;
import com.calsalin.pdftoimage.resources.JFadeOptionPane;
import com.calsalin.pdftoimage.resources.WinRegistryAccess;
import com.sun.awt.AWTUtilities;

import java.awt.Window;
import java.io.File;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.plaf.basic.BasicColorChooserUI;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;
import org.jvnet.substance.SubstanceLookAndFeel;
import org.jvnet.substance.skin.SkinInfo;

/**
 * The main class of the application.
 */
public class CALSALINToImage extends SingleFrameApplication {

    static Boolean errorOnStart = false;
    /**
     * Set by main before launch, because startup receives no arguments and passes these to the
     * view.
     */
    private static String[] mainArgs;

    /**
     * The main application runtime function.
     * Creates the preferences registry if needed, applies the configured Substance look and feel,
     * creates the application's base folders and shows the main window in GUI mode.
     */
    @Override
    protected void startup()
    {
        // The preferences registry is created before ConfigurationRW reads the look and feel from
        // it.
        createConfigurationRegistryIfNotExists();

        ConfigurationRW cfgRW = new ConfigurationRW();

        // get the look and feel stored in the configuration
        String lookAndFeelDisplayName = cfgRW.getLookAndFeel();
        // Only these display names are accepted. Any other stored value is replaced by "Business
        // Black Steel" and written back to the configuration.
        if (!(lookAndFeelDisplayName.equals("Business")
                || lookAndFeelDisplayName.equals("Business Black Steel")
                || lookAndFeelDisplayName.equals("Business Blue Steel")
                || lookAndFeelDisplayName.equals("Creme Coffee")
                || lookAndFeelDisplayName.equals("Dust")
                || lookAndFeelDisplayName.equals("Gemini")
                || lookAndFeelDisplayName.equals("Graphite Aqua")
                || lookAndFeelDisplayName.equals("Magellan")
                || lookAndFeelDisplayName.equals("Moderate")

                || lookAndFeelDisplayName.equals("Nebula")
                || lookAndFeelDisplayName.equals("Nebula Brick Wall")
                || lookAndFeelDisplayName.equals("Office Silver 2007")

                || lookAndFeelDisplayName.equals("Raven Graphite Glass")
                || lookAndFeelDisplayName.equals("Sahara")
            )
           )
        {
            // if the theme does not exist assign a new one
            lookAndFeelDisplayName = "Business Black Steel";
            cfgRW.setLookAndFeel(lookAndFeelDisplayName);
        }

        // get all the themes from Substance internal database.
        Map<String, SkinInfo> skins = SubstanceLookAndFeel.getAllSkins();
        String themeClassName = "";
        // If several skins share the display name, the last one wins. If none matches,
        // themeClassName stays "".
        for ( SkinInfo skinInfo : skins.values() )
        {
            if (lookAndFeelDisplayName.equals(skinInfo.getDisplayName()))
                themeClassName = skinInfo.getClassName();
        }

        // "Skin" is matched case-sensitively, so the lowercase "skin" package segment is skipped.
        // "org.jvnet.substance.skin.BusinessBlackSteelSkin" gives "BusinessBlackSteel", and the
        // LAF becomes "org.jvnet.substance.skin.SubstanceBusinessBlackSteelLookAndFeel".
        String lookAndFeelClassName = themeClassName.substring(0, themeClassName.indexOf("Skin"));
        lookAndFeelClassName = lookAndFeelClassName.substring(lookAndFeelClassName.lastIndexOf(".")+1);

        final String laf;

        // Special case. The Gemini, Magellan, Graphite Aqua are using the org.jvnet.substance.api.skin package
        // while the other look'n'feels are under the org.jvnet.substance.skin package
        if (lookAndFeelClassName.equals("Gemini") || lookAndFeelClassName.equals("Magellan") || lookAndFeelClassName.equals("GraphiteAqua"))
            laf = "org.jvnet.substance.api.skin." + "Substance" + lookAndFeelClassName + "LookAndFeel";
        else
            laf = "org.jvnet.substance.skin." + "Substance" + lookAndFeelClassName + "LookAndFeel";

        // apply the look and feel on the event dispatch thread and refresh all open windows
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                try
                {
                    UIManager.setLookAndFeel(laf);
                    for (final Window w : Window.getWindows())
                    {
                        SwingUtilities.updateComponentTreeUI(w);
                    }
                }
                catch (final Exception e)
                {
                    // ignore and keep the current look and feel
                }
            }
        });

        // set default color to the color chooser
        UIManager.put("ColorChooserUI",
                BasicColorChooserUI.class.getName());

        // create the application's base supporting files (folders, files)
        createBaseSystemFiles();

        // starting the GUI
        CALSALINToImageView mainWindow = new CALSALINToImageView(this, mainArgs);

        // only show the main window in GUI mode
        if (mainWindow.isGUIMode)
        {
            // The main window starts fully transparent so it can fade in. NoClassDefFoundError
            // means com.sun.awt.AWTUtilities is absent from the runtime, so fading is turned off
            // and normal windows are forced.
            try
            {
                // make the main window fully transparent before showing it
                AWTUtilities.setWindowOpacity(mainWindow.getFrame(), 0.0f);
            }
            catch (NoClassDefFoundError err)
            {
                // translucency API not available, so do not use fade effects
                mainWindow.setForcedNormalWindows(true);
                mainWindow.setFadeEffects(false);
            }
            show(mainWindow);

            // disable Quit from window's system menu and use the new exit system (asked only
            // now: before show, getMainFrame would make SAF a main view of its own)
            getMainFrame().setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        }
    }

    /**
     * Create the registry for the application to save the user preferences.
     */
    private void createConfigurationRegistryIfNotExists()
    {
        // Any failure creating the registry is ignored and startup continues.
        try
        {
            WinRegistryAccess wrtRegistryAssess = new WinRegistryAccess();
            wrtRegistryAssess.createSystemPreferences();
        }
        catch (Exception ex)
        {}
    }

    /**
     * Creates directories and files that the application needs immediately at startup.
     */
    private void createBaseSystemFiles()
    {
        // user.dir is the process working directory, so the folders are created relative to where
        // the program was started.
        String appDir = System.getProperty("user.dir");
        // File separator ("/" on UNIX and "\" on Windows)
        String fileSep = System.getProperty("file.separator");

        File f = new File(appDir);
        // The working directory must be a readable, writable directory. Otherwise the user is told
        // and the process exits.
        if (f.isDirectory() && f.canRead() && f.canWrite())
        {
            // create all the needed directories for application's management files
            f = new File(appDir + fileSep + "Profiles" + fileSep + "OutputProfiles");
            // mkdirs also creates the shared "Profiles" parent. Its result is not checked.
            if (!f.exists())f.mkdirs();
            f = new File(appDir + fileSep + "Profiles" + fileSep + "WatermarkProfiles");
            if (!f.exists()) f.mkdirs();
            f = new File(appDir + fileSep + "Temp");
            if (!f.exists()) f.mkdirs();
            f = new File(appDir + fileSep + "Logs");
            if (!f.exists()) f.mkdirs();
        }
        else
        {
            // the application's main folder can't be used, so inform the user and quit (in a
            // normal window: the translucency check in startup comes only after this)
            CALSALINToImageView.setFadeEffects(false);
            new JFadeOptionPane(null,
                                "System write error",
                                new Object[] {"The main application's folder:\n<html><b>" +
                                appDir +
                                "</b></html>\ncan't write! " +
                                "Please change this folder's permission rights.\n\n" +
                                "FM PDF To Image Converter Pro will terminate!\n\n"},
                                JOptionPane.DEFAULT_OPTION,
                                "err");
            // The process exits with status 1 here, before the main view is created.
            System.exit(1);
        }
    }

    /**
     * The AWT container (Frame or Dialog instance) that is associated with application.
     * @param root
     */
    @Override
    protected void configureWindow(java.awt.Window root)
    {
    }

    /**
     * A convenient static getter for the application instance.
     * @return the instance of CALSALINToImage
     */
    public static CALSALINToImage getApplication()
    {
        return Application.getInstance(CALSALINToImage.class);
    }

    /**
     * Main method launching the application.
     */
    public static void main(String[] args) throws Exception
    {
        // set the main application on top with decorated style
        JFrame.setDefaultLookAndFeelDecorated(true);
        // set any dialog the application uses on top with decorated style as well
        JDialog.setDefaultLookAndFeelDecorated(true);
        mainArgs = args;
        launch(CALSALINToImage.class, args);
    }
}
