package com.calsalin.pdftoimage.resources;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

/**
 * The queue of a conversion run. Per file it holds six entries, in the order ConversionController
 * reads them: 0 screen name, 1 source PDF (the local copy of a downloaded one), 2 password or
 * null, 3 the list of page numbers to convert (Integer), 4 the page count (Integer), 5 the PDF
 * table row (Integer, -1 when there is no table).
 */
public class ConversionVector {
    private List conversionVector = null;
    private int filesNum = 0;

    public ConversionVector() {
    }

    /**
     * All pages of an unprotected PDF.
     */
    public void SetVector(String screenName, String sourcePDF) {
        SetVector(screenName, sourcePDF, null, null, null, 0, -1);
    }

    /**
     * All pages of a password protected PDF.
     */
    public void SetVector(String screenName, String sourcePDF, String password) {
        SetVector(screenName, sourcePDF, password, null, null, 0, -1);
    }

    /**
     * The pages of the scope: "All" (also null or any other value), "Odd", "Even", or "User" with
     * the range text checked by GetUserPages, e.g. "1, 3, 8-12, 20-". A page count of 0 or less
     * means it is not known yet, and it is read from the PDF, opened with the password. A PDF
     * that can't be opened (a wrong password, a damaged file) counts as one page, so the
     * conversion still tries its first page and reports Ghostscript's answer.
     */
    public void SetVector(String screenName, String sourcePDF, String password, String scope, String range, int pagesNum, int row) {
        if (pagesNum <= 0) {
            pagesNum = Math.max(getPagesNum(sourcePDF, password), 1);
        }

        List pages = new ArrayList();
        if (scope != null && scope.equals("User")) {
            if (range != null) {
                new GetUserPages(range, pages, pagesNum);
            }
        } else {
            for (int i = 1; i <= pagesNum; i++) {
                if (scope != null && scope.equals("Odd") && (i % 2) == 0) {
                    continue;
                }
                if (scope != null && scope.equals("Even") && (i % 2) == 1) {
                    continue;
                }
                pages.add(Integer.valueOf(i));
            }
        }

        if (conversionVector == null) {
            conversionVector = new ArrayList();
        }
        conversionVector.add(screenName);
        conversionVector.add(sourcePDF);
        conversionVector.add(password);
        conversionVector.add(pages);
        conversionVector.add(Integer.valueOf(pagesNum));
        conversionVector.add(Integer.valueOf(row));
        filesNum++;
    }

    /**
     * Null until the first file is set.
     */
    public List getConversionVector() {
        return conversionVector;
    }

    public int getFilesNum() {
        return filesNum;
    }

    /**
     * The page count of a PDF opened with the password: -1 when it needs a (other) password, 0
     * when it can't be read.
     */
    public static int getPagesNum(String sourcePDF, String password) {
        PDDocument document = null;
        try {
            document = Loader.loadPDF(new File(sourcePDF), password == null ? "" : password);
            return document.getNumberOfPages();
        } catch (InvalidPasswordException ex) {
            return -1;
        } catch (Exception ex) {
            return 0;
        } finally {
            try {
                if (document != null) {
                    document.close();
                }
            } catch (Exception ex) {
            }
        }
    }
}
