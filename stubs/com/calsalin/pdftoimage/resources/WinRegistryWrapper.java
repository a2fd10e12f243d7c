package com.calsalin.pdftoimage.resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the Windows registry access layer. It keeps the keys and their values in the
 * file "registry.properties" of the working directory, so the settings persist between runs.
 * A handle stands for an opened key: the hive number and the key path.
 */
public class WinRegistryWrapper {

    private static final File registryFile = new File(System.getProperty("user.dir"), "registry.properties");
    private static final Map<Integer, String> openKeys = new HashMap<Integer, String>();
    private static int lastHandle = 0;

    /** Creates the key if needed and opens it; [0] is the handle, [1] the error code (0). */
    public static synchronized int[] RegCreateKeyEx(int hKey, String subKey) {
        return new int[] {open(hKey, subKey), 0};
    }

    /** Opens the key; [0] is the handle, [1] the error code (0). */
    public static synchronized int[] RegOpenKey(int hKey, String subKey, int securityMask) {
        return new int[] {open(hKey, subKey), 0};
    }

    /** Returns the value's bytes, or null when the key has no such value. */
    public static synchronized byte[] RegQueryValueEx(int hKey, String valueName) {
        String key = openKeys.get(hKey);
        if (key == null) return null;
        String value = load().getProperty(key + "\\" + valueName);
        return value == null ? null : value.getBytes();
    }

    /** Writes the value into the file; returns 0 on success, 1 on failure. */
    public static synchronized int RegSetValueEx(int hKey, String valueName, String value) {
        String key = openKeys.get(hKey);
        if (key == null) return 1;
        Properties props = load();
        props.setProperty(key + "\\" + valueName, value);
        try {
            FileOutputStream out = new FileOutputStream(registryFile);
            try {
                props.store(out, "Registry stand-in");
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return 1;
        }
        return 0;
    }

    public static synchronized int RegCloseKey(int hKey) {
        return openKeys.remove(hKey) == null ? 1 : 0;
    }

    private static int open(int hKey, String subKey) {
        openKeys.put(++lastHandle, hKey + "\\" + subKey);
        return lastHandle;
    }

    private static Properties load() {
        Properties props = new Properties();
        try {
            FileInputStream in = new FileInputStream(registryFile);
            try {
                props.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // no registry file yet: no values
        }
        return props;
    }
}
