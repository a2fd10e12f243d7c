package com.calsalin.pdftoimage.resources;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a PDF list file (.lst, UTF-8) of the console's -sourcelist parameter. One PDF a line:
 * <pre>
 * source|password|scope|range
 * </pre>
 * Only the source (a local path or an http:// or ftp:// URL) is needed; the other fields may be
 * left out or empty. The scope is All, Odd, Even or User, and the range gives the pages of the
 * User scope, e.g. "1, 3, 8-12, 20-". Empty lines and lines starting with '#' are skipped.
 * <pre>
 * C:\docs\report.pdf
 * C:\docs\secret.pdf|mypassword
 * http://www.example.com/catalog.pdf||User|1-3, 8
 * </pre>
 */
public class ReadFromPDFList {
    private List vector = null;

    public ReadFromPDFList(File listFile) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(listFile), Charset.forName("UTF-8")));
            String bufferText = null;

            while ((bufferText = reader.readLine()) != null) {
                if (bufferText.startsWith("#") || bufferText.trim().equals("")) {
                    continue;
                }

                // 0 source, 1 password, 2 scope, 3 range; an empty field is null
                String[] fields = bufferText.split("\\|", -1);
                List lineVector = new ArrayList();
                for (int i = 0; i < fields.length && i < 4; i++) {
                    String field = fields[i].trim();
                    if (field.equals("")) {
                        lineVector.add(null);
                    } else {
                        lineVector.add(field);
                    }
                }

                if (lineVector.get(0) != null) {
                    if (vector == null) {
                        vector = new ArrayList();
                    }
                    vector.add(lineVector);
                }
            }
        } catch (IOException ex) {
            // what was read so far is kept
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ex) {
            }
        }
    }

    /**
     * One List per PDF, or null when the file lists none.
     */
    public List getVector() {
        return vector;
    }
}
