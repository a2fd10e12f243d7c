package com.calsalin.pdftoimage.resources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Tells whether a folder can really be written, by writing a small file into it and deleting it
 * again. File.canWrite alone is not trusted for folders (on Windows it ignores the folder's access
 * rights). A null folder, the parent of a bare file name, is the working directory.
 */
public class IsRealCanWriteFolder {
    private File folder;

    public IsRealCanWriteFolder(File folder) {
        this.folder = folder;
    }

    /**
     * A missing folder, or a plain file, is not writable.
     */
    public boolean IsRealCanWriteFolder() {
        boolean retValue = false;
        TextGenerator cryptText = new TextGenerator();
        File test = new File(folder, cryptText.generateKey() + ".tmp");
        try {
            FileOutputStream out = new FileOutputStream(test);
            out.write(0);
            out.close();
            retValue = true;
        } catch (IOException ex) {
            retValue = false;
        } finally {
            test.delete();
        }
        return retValue;
    }
}
