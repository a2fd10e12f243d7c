package com.calsalin.pdftoimage.resources;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Fills the tokens of a text watermark's label for one page. The tokens are the ones that
 * WatermarkObjectProperties.isStaticWatermark looks for: {DT:PDFCPage} becomes the current page
 * number, and {DT:Date"pattern"} becomes today's date in that SimpleDateFormat pattern, e.g.
 * {DT:Date"yyyy-MM-dd"} gives 2010-05-31. A date token with an invalid pattern stays as written.
 */
public class ParseText {
    private String text;

    public ParseText(WatermarkObjectProperties watermarkObjectProperties, int currentPage, int pagesNum, String sourcePDF) {
        text = watermarkObjectProperties.getObjectLabel();

        // current page
        text = text.replaceAll("\\{DT:PDFCPage\\}", Integer.toString(currentPage));

        // dates
        String dateBegin = "{DT:Date\"";
        String dateEnd = "\"}";
        int from = 0;
        int begin;
        while ((begin = text.indexOf(dateBegin, from)) >= 0) {
            int end = text.indexOf(dateEnd, begin + dateBegin.length());
            if (end < 0) {
                break;
            }
            String pattern = text.substring(begin + dateBegin.length(), end);
            try {
                DateFormat dateFormat = new SimpleDateFormat(pattern);
                String date = dateFormat.format(new Date());
                text = text.substring(0, begin) + date + text.substring(end + dateEnd.length());
                from = begin + date.length();
            } catch (IllegalArgumentException ex) {
                from = end + dateEnd.length();
            }
        }
    }

    public String GetText() {
        return text;
    }
}
