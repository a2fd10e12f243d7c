package com.calsalin.pdftoimage.resources;

/**
 * The data of one PDF row, kept in column 0 of the PDF table. The file is the local PDF (for an
 * online PDF the downloaded copy in the temp folder), the alias the URL it came from (null for a
 * local file) and the password null for an unprotected PDF.
 */
public class PreviewButtonData {

    private String fileName;
    private String alias;
    private String password;
    private String conversionErrorDescription = null;

    public PreviewButtonData(String fileName, String alias, String password) {
        this.fileName = fileName;
        this.alias = alias;
        this.password = password;
    }

    public String getFileName() {
        return fileName;
    }

    public String getAlias() {
        return alias;
    }

    public String getPassword() {
        return password;
    }

    /**
     * The source as the user gave it: the URL of an online PDF, otherwise the file's path. The
     * output images are named after it.
     */
    public String getScreenName() {
        if (alias != null) {
            return alias;
        }
        return fileName;
    }

    public String getConversionErrorDescription() {
        return conversionErrorDescription;
    }

    public void setConversionErrorDescription(String value) {
        conversionErrorDescription = value;
    }
}
