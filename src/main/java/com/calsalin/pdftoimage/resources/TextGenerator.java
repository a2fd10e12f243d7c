/*
 * Builds a report of application, license and system details joined by ":|:" and encrypts it with
 * AES in CBC mode, using the product security code as key and the caller's key string as IV. The
 * ciphertext is returned as uppercase hex. generateKey yields a random 16-character alphanumeric
 * string, whose 16 ASCII bytes match the AES block size an IV needs. The silentMode flag set at
 * construction is the only instance state, and it is written into the report.
 */
package com.calsalin.pdftoimage.resources;

import com.calsalin.pdftoimage.CALSALINToImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TextGenerator {
    private Boolean silentMode;

    public TextGenerator() {
        this(false);
    }
    public TextGenerator(Boolean silentMode) {
        this.silentMode = silentMode;
    }

    /**
     * The bytes of key become the IV, so key must encode to exactly 16 bytes; cipher.init rejects
     * any other length.
     */
    public String getText(String key) {
        String value = "";
        // app version
        value = CALSALINToImageView.getAppVersion() + ":|:";
        // OS name and build
        value = value + System.getProperty("os.name") + " " + System.getProperty("os.version") + ":|:";
        // processors number
        value = value + Runtime.getRuntime().availableProcessors() + ":|:";
        // processor model
        value = value + ":|:";
        // installed memory
        value = value +
                (long) ((PhysicalMemory.getPhysicalMemory() / 1024) / 1024) +
                ":|:";
        // Java version
        value = value + System.getProperty("java.version") + ":|:";
        // locale
        value = value + System.getProperty("user.language") + ":|:";
        // user name
        value = value + System.getProperty("user.name") + ":|:";
        // item
        value = value + ":|:";

        // Trial status, registered name and license type follow, with "trial" used when no license
        // type is set. Empty fields keep their separators so every value stays at a fixed
        // position.
        value = value + CALSALINToImageView.getTrialVersion() + ":|:";
        value = value + CALSALINToImageView.getRegisteredName() + ":|:";
        if (CALSALINToImageView.getLicenseType() != null) {
            value = value + CALSALINToImageView.getLicenseType() + ":|:";
        } else {
            value = value + "trial:|:";
        }
        value = value + ":|:";
        value = value + ":|:";
        value = value + CALSALINToImageView.getSystemMetrics() + ":|:";
        value = value + CALSALINToImageView.getThemeClassName() + ":|:";
        value = value + silentMode.toString() + ":|:";

        // NoPadding adds no padding, so encryption needs a whole number of 16-byte blocks; these
        // 16 spaces lengthen the plaintext by exactly one block.
        value = value + "                ";

        // fill ByteArrayOutputStream
        ByteArrayOutputStream outputValue = null;
        try {
            // Setup new cipher
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            // The product security code's bytes are used directly as the AES key, so they must be
            // 16, 24 or 32 bytes long.
            SecretKeySpec keySpec = new SecretKeySpec(CALSALINToImageView.getProductSecurityCode().getBytes(), "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(key.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            ByteArrayInputStream inputValue = new ByteArrayInputStream(value.getBytes(Charset.forName("UTF-8")));
            CipherInputStream cis = new CipherInputStream(inputValue, cipher);
            outputValue = new ByteArrayOutputStream();
            // The stream is drained in chunks of up to 8 bytes, each holding ciphertext produced
            // so far, until read returns -1 after the input is used up.
            byte[] b = new byte[8];
            int i;

            while ((i = cis.read(b)) != -1) {
                outputValue.write(b, 0, i);
            }


            outputValue.flush();
            outputValue.close();
            cis.close();
            inputValue.close();
        } catch (Exception ex) {
        }

        byte[] outputValueBytes = outputValue.toByteArray();

        // generate string from encrypted bytes
        StringBuilder hex = new StringBuilder();
        hex.append(getHexString(outputValueBytes).toUpperCase());

        // With no padding, the ciphertext is as long as the plaintext, and each byte becomes two
        // hex digits: 48 plaintext bytes give 96 characters.
        return getHexString(outputValueBytes).toUpperCase();
    }

    public String generateKey() {
        String base = "1234567890qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM";
        StringBuilder value = new StringBuilder();

        Random rand = new SecureRandom();

        int i = 0;

        // All 16 characters are drawn uniformly from the 62 letters and digits using SecureRandom.
        while (value.length() < 16) {
            value.append(base.charAt(rand.nextInt(base.length())));
            i++;
        }

        return value.toString();
    }

    private String getHexString(byte[] b) {
        String result = "";

        for (int i = 0; i < b.length; i++) {
            // Masking with 0xff turns a negative byte such as -1 into 255. Adding 0x100 forces
            // three hex digits and substring(1) keeps the last two, so 0x0A becomes "10a" and then
            // "0a".
            result +=
                    Integer.toString((b[i] & 0xff) + 0x100, 16).
                            substring(1);
        }

        return result;
    }
}
