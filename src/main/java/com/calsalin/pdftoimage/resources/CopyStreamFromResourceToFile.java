package com.calsalin.pdftoimage.resources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a file bundled with the program (for example "flash/book.swf", looked up next to this
 * class like the program's images) to the given file. All of the work happens in the constructor;
 * a missing resource or a write error leaves the target as it is.
 */
public class CopyStreamFromResourceToFile {

    public CopyStreamFromResourceToFile(String resourceName, File target) {
        InputStream in = getClass().getResourceAsStream(resourceName);
        if (in == null) {
            return;
        }

        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
        } catch (IOException ex) {
            // nothing
        } finally {
            try {
                in.close();
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
            }
        }
    }
}
