/*
 * Reads and writes application values in the Windows registry through WinRegistryWrapper, under a
 * product subkey named by CALSALINToImageView.getProductName(). Two roots are used: the one passed
 * as -2147483647 holds the settings that readStringValue, readIntegerValue, writeValue and
 * createSystemPreferences handle, and the one passed as -2147483646, with an optional Wow6432Node
 * segment, holds Version, Website and the Ghostscript lookup. Regkey is written under both roots
 * and read from the first, then the second. Each read gets a handle, queries one value, turns its
 * bytes into a trimmed String and closes the handle.
 */
package com.calsalin.pdftoimage.resources;

import com.calsalin.pdftoimage.CALSALINToImageView;

/**
 *  registry access
 **/
 
public class WinRegistryAccess {
    /**
     * Any os.arch containing x86 counts as 32-bit, so "x86" and also "x86_64" give an empty
     * prefix, while "amd64" gives the Wow6432Node segment.
     */
    private boolean is32bit = System.getProperty("os.arch").contains("x86");
    // On a non-x86 JVM, the HKEY_LOCAL_MACHINE paths go under Wow6432Node, the 32-bit registry view.
    private String os64prefix = is32bit ? "" : "Wow6432Node\\";

    /**
     * Writes the trimmed data as Regkey under the product subkey of both roots, each time creating
     * the subkey before opening it. A null data throws NullPointerException after the first key is
     * created and opened but before any value is set.
     */
    public void putToRegistryKey(String data) throws Exception {
        // ----- Create the registration key
        int handle = com.calsalin.pdftoimage.resources.WinRegistryWrapper.RegCreateKeyEx(-2147483647, "SOFTWARE" + "\\" + "FM Software Studio" + "\\" + CALSALINToImageView.getProductName())[0];

        // ----- Open the registration key
        handle = com.calsalin.pdftoimage.resources.WinRegistryWrapper.RegOpenKey(-2147483647, "SOFTWARE\\FM Software Studio\\" + CALSALINToImageView.getProductName(), 131078)[0];

        // ----- Modify the value in the registy
        com.calsalin.pdftoimage.resources.WinRegistryWrapper.RegSetValueEx(handle, "Regkey", data.trim());

        // ----- Create the registration key
        handle = com.calsalin.pdftoimage.resources.WinRegistryWrapper.RegCreateKeyEx(-2147483646, "SOFTWARE" + "\\" + os64prefix + "FM Software Studio" + "\\" + CALSALINToImageView.getProductName())[0];

        // ----- Open the registration key
        handle = com.calsalin.pdftoimage.resources.WinRegistryWrapper.RegOpenKey(-2147483646, "SOFTWARE\\" + os64prefix + "FM Software Studio\\" + CALSALINToImageView.getProductName(), 131078)[0];

        // ----- Modify the value in the registy
        com.calsalin.pdftoimage.resources.WinRegistryWrapper.RegSetValueEx(handle, "Regkey", data.trim());

        // ----- Close the registry key
        com.calsalin.pdftoimage.resources.WinRegistryWrapper.RegCloseKey(handle);
   }

    /**
     * Queries Regkey under the first root and, only when that gives null, once more under the
     * second root; returns null when neither holds it. The bytes are decoded in the platform
     * charset, and trim then drops leading and trailing chars at or below U+0020, which includes
     * any NUL terminator.
     */
    public String readFromRegistrationKey() throws Exception {
            String retValue = null;

            // RegCreateKeyEx is used for reading as well, so a read creates the product subkey
            // under this root when it is absent.
            int handle = com.calsalin.pdftoimage.resources.WinRegistryWrapper.RegCreateKeyEx(-2147483647, "SOFTWARE" + "\\" + "FM Software Studio" + "\\" + CALSALINToImageView.getProductName())[0];
            byte[] val     = null;

            val = com.calsalin.pdftoimage.resources.WinRegistryWrapper.RegQueryValueEx(handle, "Regkey");
            if (val==null) {
                // ----- If the Key doesn't exist in the first hive, try to get it from the second one.
                // ----- Try only once.
                handle = com.calsalin.pdftoimage.resources.WinRegistryWrapper.RegCreateKeyEx(-2147483646, "SOFTWARE" + "\\" + os64prefix + "FM Software Studio" + "\\" + CALSALINToImageView.getProductName())[0];
                val = com.calsalin.pdftoimage.resources.WinRegistryWrapper.RegQueryValueEx(handle, "Regkey");
                if(val != null)
                {
                    retValue = (new String(val)).toString().trim();
                }
            }
            else
            {
                retValue = (new String(val)).toString().trim();
            }

            com.calsalin.pdftoimage.resources.WinRegistryWrapper.RegCloseKey(handle);

            return retValue;
    }

    /**
     * Reads Version only from the second root, under the os64prefix segment; returns null if the
     * value is absent.
     */
    public String readVersionNumber() throws Exception {
            String retValue = null;
            byte[] val     = null;

            int handle = com.calsalin.pdftoimage.resources.WinRegistryWrapper.RegCreateKeyEx(-2147483646, "SOFTWARE" + "\\" + os64prefix + "FM Software Studio" + "\\" + CALSALINToImageView.getProductName())[0];

            val = com.calsalin.pdftoimage.resources.WinRegistryWrapper.RegQueryValueEx(handle, "Version");
            if(val != null)
            {
                retValue = (new String(val)).toString().trim();
            }

            com.calsalin.pdftoimage.resources.WinRegistryWrapper.RegCloseKey(handle);

            return retValue;
    }

    /**
     * Does the same lookup as readVersionNumber, but for the Website value.
     */
    public String readMainWebsite() throws Exception {
        String retValue = null;
        byte[] val = null;

        int handle = com.calsalin.pdftoimage.resources.WinRegistryWrapper.RegCreateKeyEx(-2147483646, "SOFTWARE" + "\\" + os64prefix + "FM Software Studio" + "\\" + CALSALINToImageView.getProductName())[0];

        val = com.calsalin.pdftoimage.resources.WinRegistryWrapper.RegQueryValueEx(handle, "Website");
        if (val != null) {
            retValue = (new String(val)).toString().trim();
        }

        WinRegistryWrapper.RegCloseKey(handle);

        return retValue;
    }

    /**
     * Returns, in order of preference: a non-empty GhostscriptPath from the settings key; else a
     * path built from the GS_DLL value under the Ghostscript key for
     * CALSALINToImageView.getGhostscriptVersion(); else an empty string.
     */
    public String readGhostscriptPath() throws Exception {
            String retValue = "";

            // ----- Test if the user has specified a ghostscript executable
            String gsPath = readStringValue("GhostscriptPath");
            if (gsPath==null) {
                gsPath = "";
            }
            if (!gsPath.equals("")) {
                return gsPath;
            }

            // ----- Otherwise derive the executable from the installed Ghostscript DLL path
            int handle = com.calsalin.pdftoimage.resources.WinRegistryWrapper.RegCreateKeyEx(-2147483646, "SOFTWARE" + "\\" + os64prefix + "GPL Ghostscript" + "\\" + CALSALINToImageView.getGhostscriptVersion())[0];
            byte[] val = null;

            val = com.calsalin.pdftoimage.resources.WinRegistryWrapper.RegQueryValueEx(handle, "GS_DLL");
            if (val != null) {
                retValue = (new String(val)).toString().trim();
                // Keeps all but the last 11 characters of GS_DLL and appends gswin32c.exe, so the
                // value must be at least 11 characters long or substring throws.
                retValue = retValue.substring(0, retValue.length() - 11) + "gswin32c.exe";
            }

            com.calsalin.pdftoimage.resources.WinRegistryWrapper.RegCloseKey(handle);

            return retValue;
    }

    /**
     * Returns 0 when the value is absent. A stored value that does not parse as a decimal int
     * after trimming, including an empty one, throws NumberFormatException.
     */
    public int readIntegerValue(String key) {
        int retValue = 0;
        byte[] val = null;

        int handle = com.calsalin.pdftoimage.resources.WinRegistryWrapper.RegCreateKeyEx(-2147483647, "SOFTWARE" + "\\" + "FM Software Studio" + "\\" + CALSALINToImageView.getProductName())[0];

        val = com.calsalin.pdftoimage.resources.WinRegistryWrapper.RegQueryValueEx(handle, key);
        if(val != null)
        {
            retValue = Integer.parseInt((new String(val)).toString().trim());
        }
        
        WinRegistryWrapper.RegCloseKey(handle);

        return retValue;
    }

    /**
     * Returns an empty string rather than null when the value is absent, which is why callers test
     * with equals("").
     */
    public String readStringValue(String key) {
            String retValue = "";
            byte[] val = null;

            int handle = com.calsalin.pdftoimage.resources.WinRegistryWrapper.RegCreateKeyEx(-2147483647, "SOFTWARE" + "\\" + "FM Software Studio" + "\\" + CALSALINToImageView.getProductName())[0];

            val = com.calsalin.pdftoimage.resources.WinRegistryWrapper.RegQueryValueEx(handle, key);
            if(val != null)
            {
                retValue = (new String(val)).toString().trim();
            }

            com.calsalin.pdftoimage.resources.WinRegistryWrapper.RegCloseKey(handle);

            return retValue;
    }

    /**
     * Uses RegOpenKey only, not RegCreateKeyEx, so unlike the read methods it relies on the subkey
     * having been created already, as createSystemPreferences does. The data is trimmed before it
     * is written.
     */
    public void writeValue(String key, String data) {
            // ----- Open the registration key
            int handle = com.calsalin.pdftoimage.resources.WinRegistryWrapper.RegOpenKey(-2147483647, "SOFTWARE\\FM Software Studio\\" + CALSALINToImageView.getProductName(), 131078)[0];

            // ----- Modify the value in the registy
            com.calsalin.pdftoimage.resources.WinRegistryWrapper.RegSetValueEx(handle, key, data.trim());

            // ----- Close the registry key
            com.calsalin.pdftoimage.resources.WinRegistryWrapper.RegCloseKey(handle);
    }

    /**
     * Creates the product subkey, then opens it for writing and seeds defaults. Each key is
     * checked through readStringValue, which gets its own handle, and is written only when it
     * reads as empty, so existing settings are kept across calls.
     */
    public void createSystemPreferences() {
            // ----- Create the registration key
            int handle = com.calsalin.pdftoimage.resources.WinRegistryWrapper.RegCreateKeyEx(-2147483647, "SOFTWARE" + "\\" + "FM Software Studio" + "\\" + CALSALINToImageView.getProductName())[0];
            // The creation handle is closed at once; all writes below go through the separately
            // opened handle.
            com.calsalin.pdftoimage.resources.WinRegistryWrapper.RegCloseKey(handle);

            // ----- Open the registration key
            handle = com.calsalin.pdftoimage.resources.WinRegistryWrapper.RegOpenKey(-2147483647, "SOFTWARE\\FM Software Studio\\" + CALSALINToImageView.getProductName(), 131078)[0];

            // ----- Automatic update.
            String key = "AutoCheckForUpdates";
            if (readStringValue(key).equals("")) {
                com.calsalin.pdftoimage.resources.WinRegistryWrapper.RegSetValueEx(handle, key, "true");
            }

            // ----- Type of measuring unit
            key = "Unit";
            if (readStringValue(key).equals("")) {
                com.calsalin.pdftoimage.resources.WinRegistryWrapper.RegSetValueEx(handle, key, "milimeter");
            }

            // ----- Ghostscript path
            key = "GhostscriptPath";
            // Keys seeded with an empty value still read as empty, so they are written again with
            // the same empty value on every call.
            if (readStringValue(key).equals("")) {
                com.calsalin.pdftoimage.resources.WinRegistryWrapper.RegSetValueEx(handle, key, "");
            }

            // ----- Application main window's parameters
            // ----- Width
            key = "AppMainWindowWidth";
            if (readStringValue(key).equals("")) {
                com.calsalin.pdftoimage.resources.WinRegistryWrapper.RegSetValueEx(handle, key, "");
            }

            // ----- Height
            key = "AppMainWindowHeight";
            if (readStringValue(key).equals("")) {
                com.calsalin.pdftoimage.resources.WinRegistryWrapper.RegSetValueEx(handle, key, "");
            }

            // ----- XPosition
            key = "AppMainWindowXPos";
            if (readStringValue(key).equals("")) {
                com.calsalin.pdftoimage.resources.WinRegistryWrapper.RegSetValueEx(handle, key, "");
            }

            // ----- YPosition
            key = "AppMainWindowYPos";
            if (readStringValue(key).equals("")) {
                com.calsalin.pdftoimage.resources.WinRegistryWrapper.RegSetValueEx(handle, key, "");
            }

            // ----- Color theme
            key = "Theme";
            if (readStringValue(key).equals("")) {
                com.calsalin.pdftoimage.resources.WinRegistryWrapper.RegSetValueEx(handle, key, "Business Black Steel");
            }

            // ----- Fade effects
            key = "FadeEffects";
            if (readStringValue(key).equals("")) {
                com.calsalin.pdftoimage.resources.WinRegistryWrapper.RegSetValueEx(handle, key, "true");
            }

            // ----- UpdateNotify
            key = "UpdateNotify";
            if (readStringValue(key).equals("")) {
                com.calsalin.pdftoimage.resources.WinRegistryWrapper.RegSetValueEx(handle, key, "");
            }


            // ----- Close the registry key
            com.calsalin.pdftoimage.resources.WinRegistryWrapper.RegCloseKey(handle);
    }
}
