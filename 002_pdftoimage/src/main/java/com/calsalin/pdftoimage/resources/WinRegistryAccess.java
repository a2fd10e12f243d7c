package com.calsalin.pdftoimage.resources;

import com.calsalin.pdftoimage.CALSALINToImageView;

/**
 * @title WinRegistryAccess.java
 * @desc The following class is responsible to read/write values into Windows registry.
 */

public class WinRegistryAccess {

    /**
     * Reflects the JVM's bitness, not the OS: a 32-bit JVM on 64-bit Windows reports "x86" and is
     * treated as 32-bit.
     */
    private boolean is32bit = System.getProperty("os.arch").contains("x86");
    private String os64prefix = "";

    public void putToRegistryKey(String data) throws Exception
    {
        // On a non-x86 JVM, the HKEY_LOCAL_MACHINE paths go under Wow6432Node, the 32-bit registry
        // view. HKEY_CURRENT_USER paths never use this prefix, and once set it stays set for this
        // instance.
        if(!is32bit) os64prefix = "Wow6432Node\\";
        //HKEY_CURRENT_USER
        int handle = WinRegistryWrapper.RegCreateKeyEx(-2147483647, "SOFTWARE\\FM Software Studio\\"+CALSALINToImageView.getProductName())[0];
        // The create only makes sure the key exists. Its handle is replaced by one opened with
        // write access (0x20006, KEY_WRITE).
        handle = WinRegistryWrapper.RegOpenKey(-2147483647, "SOFTWARE\\FM Software Studio\\"+CALSALINToImageView.getProductName(), 0x20006)[0];
        WinRegistryWrapper.RegSetValueEx(handle, "Regkey", data.trim());

        //HKEY_LOCAL_MACHINE
        handle = WinRegistryWrapper.RegCreateKeyEx(-2147483646, "SOFTWARE\\"+os64prefix+"FM Software Studio\\"+CALSALINToImageView.getProductName())[0];
        handle = WinRegistryWrapper.RegOpenKey(-2147483646, "SOFTWARE\\"+os64prefix+"FM Software Studio\\"+CALSALINToImageView.getProductName(), 0x20006)[0];
        WinRegistryWrapper.RegSetValueEx(handle, "Regkey", data.trim());
        
        //Close registry
        WinRegistryWrapper.RegCloseKey(handle);
    }

    public String readFromRegistrationKey() throws Exception
    {
        if(!is32bit) os64prefix = "Wow6432Node\\";
        String retValue = null;
        //HKEY_CURRENT_USER
        int handle = WinRegistryWrapper.RegCreateKeyEx(-2147483647, "SOFTWARE\\FM Software Studio\\"+CALSALINToImageView.getProductName())[0];
        byte[] val = null;
        val = WinRegistryWrapper.RegQueryValueEx(handle, "Regkey");
        // The HKEY_CURRENT_USER value takes precedence, and HKEY_LOCAL_MACHINE is read only when
        // that value is missing.
        if(val==null){
            //HKEY_LOCAL_MACHINE
            handle = WinRegistryWrapper.RegCreateKeyEx(-2147483646, "SOFTWARE\\"+os64prefix+"FM Software Studio\\"+CALSALINToImageView.getProductName())[0];
            val = WinRegistryWrapper.RegQueryValueEx(handle, "Regkey");
            // trim() also strips trailing NUL characters, since it removes every leading and
            // trailing char at or below U+0020.
            if(val!=null) retValue = new String(val).toString().trim();
        }else retValue = new String(val).toString().trim();
        //Close registry
        WinRegistryWrapper.RegCloseKey(handle);

        return retValue;
    }

     public String readVersionNumber() throws Exception
    {
        if(!is32bit) os64prefix = "Wow6432Node\\";
        String retValue = null;
        byte[] val = null;
        //HKEY_LOCAL_MACHINE
        int handle = WinRegistryWrapper.RegCreateKeyEx(-2147483646, "SOFTWARE\\"+os64prefix+"FM Software Studio\\"+CALSALINToImageView.getProductName())[0];
        val = WinRegistryWrapper.RegQueryValueEx(handle, "Version");
        if(val!=null) retValue = new String(val).toString().trim();
        //Close registry
        WinRegistryWrapper.RegCloseKey(handle);

        return retValue;
    }

    public String readMainWebsite() throws Exception
    {
        if(!is32bit) os64prefix = "Wow6432Node\\";
        String retValue = null;
        byte[] val = null;
        //HKEY_LOCAL_MACHINE
        int handle = WinRegistryWrapper.RegCreateKeyEx(-2147483646, "SOFTWARE\\"+os64prefix+"FM Software Studio\\"+CALSALINToImageView.getProductName())[0];
        val = WinRegistryWrapper.RegQueryValueEx(handle, "Website");
        if(val!=null) retValue = new String(val).toString().trim();
        //Close registry
        WinRegistryWrapper.RegCloseKey(handle);

        return retValue;
    }
    
    public String readGhostscriptPath() throws Exception
    {
        if(!is32bit) os64prefix = "Wow6432Node\\";
        String retValue = "";

        // A user-set GhostscriptPath wins. When it is empty, the path is derived from the
        // Ghostscript install key, and "" is returned if neither exists.
        String gsPath = readStringValue("GhostscriptPath");
        if(gsPath==null) gsPath = "";

        if(!gsPath.equals("")) return gsPath;
        else{
            int handle = WinRegistryWrapper.RegCreateKeyEx(-2147483646, "SOFTWARE\\"+os64prefix+"GPL Ghostscript\\"+CALSALINToImageView.getGhostscriptVersion())[0];
            byte[] val = null;
            val = WinRegistryWrapper.RegQueryValueEx(handle, "GS_DLL");
            if(val!=null) {
                retValue = new String(val).toString().trim();
                // Replace the trailing DLL file name with the console executable
                retValue = retValue.substring(0, retValue.length()-11)+"gswin32c.exe";
            }
            //Close registry
            WinRegistryWrapper.RegCloseKey(handle);
        }

        return retValue;
    }

    public int readIntegerValue(String key){
        int retValue = 0;
        byte[] val = null;
        int handle = WinRegistryWrapper.RegCreateKeyEx(-2147483647, "SOFTWARE\\FM Software Studio\\"+CALSALINToImageView.getProductName())[0];
        val = WinRegistryWrapper.RegQueryValueEx(handle, key);
        // Returns 0 when the value is missing. A stored "" (as createSystemPreferences writes for
        // the window sizes) or any non-numeric text throws NumberFormatException.
        if(val!=null) retValue = Integer.parseInt(new String(val).toString().trim());
        //Close registry
        WinRegistryWrapper.RegCloseKey(handle);
        return retValue;
    }

    public String readStringValue(String key){
        String retValue = "";
        byte[] val = null;
        int handle = WinRegistryWrapper.RegCreateKeyEx(-2147483647, "SOFTWARE\\FM Software Studio\\"+CALSALINToImageView.getProductName())[0];
        val = WinRegistryWrapper.RegQueryValueEx(handle, key);
        // Returns "" rather than null when the value is missing.
        if(val!=null) retValue = new String(val).toString().trim();
        //Close registry
        WinRegistryWrapper.RegCloseKey(handle);
        
        return retValue;
    }

    public void writeValue(String key, String data){
        // This only opens the key. It is created by createSystemPreferences or putToRegistryKey.
        int handle = WinRegistryWrapper.RegOpenKey(-2147483647, "SOFTWARE\\FM Software Studio\\"+CALSALINToImageView.getProductName(), 0x20006)[0];
        WinRegistryWrapper.RegSetValueEx(handle, key, data.trim());
        //Close registry
        WinRegistryWrapper.RegCloseKey(handle);
    }

   public void createSystemPreferences(){
       int handle = WinRegistryWrapper.RegCreateKeyEx(-2147483647, "SOFTWARE\\FM Software Studio\\"+CALSALINToImageView.getProductName())[0];
       handle = WinRegistryWrapper.RegOpenKey(-2147483647, "SOFTWARE\\FM Software Studio\\"+CALSALINToImageView.getProductName(), 0x20006)[0];
       String key = "AutoCheckForUpdates";
       // Defaults are written only where the value reads as empty, so existing user settings are
       // kept.
       if(readStringValue(key).equals("")) WinRegistryWrapper.RegSetValueEx(handle, key, "true");
       key = "Unit";
       if(readStringValue(key).equals("")) WinRegistryWrapper.RegSetValueEx(handle, key, "milimeter");
       key = "GhostscriptPath";
       if(readStringValue(key).equals("")) WinRegistryWrapper.RegSetValueEx(handle, key, "");
       key = "AppMainWindowWidth";
       if(readStringValue(key).equals("")) WinRegistryWrapper.RegSetValueEx(handle, key, "");
       key = "AppMainWindowHeight";
       if(readStringValue(key).equals("")) WinRegistryWrapper.RegSetValueEx(handle, key, "");
       key = "AppMainWindowXPos";
       if(readStringValue(key).equals("")) WinRegistryWrapper.RegSetValueEx(handle, key, "");
       key = "AppMainWindowYPos";
       if(readStringValue(key).equals("")) WinRegistryWrapper.RegSetValueEx(handle, key, "");
       key = "Theme";
       if(readStringValue(key).equals("")) WinRegistryWrapper.RegSetValueEx(handle, key, "Business Black Steel");
       key = "FadeEffects";
       if(readStringValue(key).equals("")) WinRegistryWrapper.RegSetValueEx(handle, key, "true");
       key = "UpdateNotify";
       if(readStringValue(key).equals("")) WinRegistryWrapper.RegSetValueEx(handle, key, "");

       //Close registry
       WinRegistryWrapper.RegCloseKey(handle);
   }
}
