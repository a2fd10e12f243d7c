/*
 * Holds the settings of one watermark object, text or image, with defaults for a new one, and
 * converts them to and from a positional list. getData and putData use the same order, indexes 0
 * to 19 in field order, so a list from one feeds the other; the two generated paths are not part
 * of it. Each constructor, with or without a list, generates a fresh pair of file names.
 * isStaticWatermark returns false only for a text label holding a page placeholder or an accepted
 * date pattern.
 */
package com.calsalin.pdftoimage.resources;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WatermarkObjectProperties {

    private int wObjectOrderNum = 0;                            // order number of object
    private String wObjectType = "text";                        // type of object, e.g. "text"
    private String wObjectName = "Untitled";                    // name of object
    private String wObjectAlign = "center";                     // alignment of object
    private int wObjectOpacity = 100;                           // opacity of object
    private int wObjectRelativeXPos = 0;                        // relative position of the object on the x-axis
    private int wObjectRelativeYPos = 0;                        // relative position of the object on the y-axis
    private int wObjectRotate = 0;                              // rotation of the object
    private boolean wObjectVisible = true;                      // determines the visibility of this object
    private String wObjectLabel = "";                           // writeable text label
    private String wObjectColor = "40, 50, 230";                // color of the text label (RGB)
    private String wObjectBackgroundColor = "";                 // color of the background for the text label (RGB)
    private String wObjectFontName = "Arial";                   // font name for text label
    private int wObjectFontSize = 24;                           // font size for text label
    private int wObjectBorderWidth = 3;                         // border size for text label
    private String wObjectMultiLineAlign = "center";            // alignment of the multiline text label
    private int wObjectInterLineSpacing = 0;                    // amount of spacing between lines of text in a multiline text label
    private int wObjectInterWordSpacing = 0;                    // amount of spacing between words in a multiline text label
    private String wObjectImagePath = "";                       // path to the original image
    private int wObjectImageScale = 100;                        // scale the image (percent)
    private String wObjectTempImagePath = "";                   // path to the temp image file
    private String wObjectTextFilePath = "";                    // path to the file with watermark text

    /**
     * Defaults only; it delegates with null so the file names are still generated.
     */
    public WatermarkObjectProperties() {
        this(null);
    }

    /**
     * A null list keeps the field defaults; a non-null list must follow putData's layout.
     */
    public WatermarkObjectProperties(List list) {
        if (list != null)
            putData(list);

        generateTempFiles();
    }

    /**
     * Reads indexes 0 to 19 in field order, the layout getData writes. A shorter list throws
     * IndexOutOfBoundsException and a wrong element type throws ClassCastException, with earlier
     * fields already overwritten. A null at an int or boolean slot fails on unboxing.
     */
    public void putData(List list) {
        wObjectOrderNum = (Integer)list.get(0);
        wObjectType = (String)list.get(1);
        wObjectName = (String)list.get(2);
        wObjectAlign = (String)list.get(3);
        wObjectOpacity = (Integer)list.get(4);
        wObjectRelativeXPos = (Integer)list.get(5);
        wObjectRelativeYPos = (Integer)list.get(6);
        wObjectRotate = (Integer)list.get(7);
        wObjectVisible = (Boolean)list.get(8);
        wObjectLabel = (String)list.get(9);
        wObjectColor = (String)list.get(10);
        wObjectBackgroundColor = (String)list.get(11);
        wObjectFontName = (String)list.get(12);
        wObjectFontSize = (Integer)list.get(13);
        wObjectBorderWidth = (Integer)list.get(14);
        wObjectMultiLineAlign = (String)list.get(15);
        wObjectInterLineSpacing = (Integer)list.get(16);
        wObjectInterWordSpacing = (Integer)list.get(17);
        wObjectImagePath = (String)list.get(18);
        wObjectImageScale = (Integer)list.get(19);
    }

    /**
     * Returns a new list on each call, with the numbers and the visible flag boxed. The text and
     * temp image paths are left out, so an object built from this list gets its own names.
     */
    public List getData() {
        List list = new ArrayList();
        list.add(wObjectOrderNum);
        list.add(wObjectType);
        list.add(wObjectName);
        list.add(wObjectAlign);
        list.add(wObjectOpacity);
        list.add(wObjectRelativeXPos);
        list.add(wObjectRelativeYPos);
        list.add(wObjectRotate);
        list.add(wObjectVisible);
        list.add(wObjectLabel);
        list.add(wObjectColor);
        list.add(wObjectBackgroundColor);
        list.add(wObjectFontName);
        list.add(wObjectFontSize);
        list.add(wObjectBorderWidth);
        list.add(wObjectMultiLineAlign);
        list.add(wObjectInterLineSpacing);
        list.add(wObjectInterWordSpacing);
        list.add(wObjectImagePath);
        list.add(wObjectImageScale);
        return list;
    }

    /**
     * The two names come from separate generateKey calls, with .txt for the watermark text and
     * .png for the temp image.
     */
    private void generateTempFiles() {
        TextGenerator cryptText = new TextGenerator();
        wObjectTextFilePath = cryptText.generateKey() + ".txt";
        wObjectTempImagePath = cryptText.generateKey() + ".png";
    }

    public int getObjectOrderNum() {
        return wObjectOrderNum;
    }

    public void setObjectOrderNum(int value) {
        wObjectOrderNum = value;
    }

    public String getObjectType() {
        return wObjectType;
    }

    public void setObjectType(String value) {
        wObjectType = value;
    }

    public String getObjectName() {
        return wObjectName;
    }

    public void setObjectName(String value) {
        wObjectName = value;
    }

    public String getObjectAlign() {
        return wObjectAlign;
    }

    public void setObjectAlign(String value) {
        wObjectAlign = value;
    }

    public int getObjectOpacity() {
        return wObjectOpacity;
    }

    public void setObjectOpacity(int value) {
        wObjectOpacity = value;
    }

    public int getObjectRelativeXPos() {
        return wObjectRelativeXPos;
    }

    public void setObjectRelativeXPos(int value) {
        wObjectRelativeXPos = value;
    }

    public int getObjectRelativeYPos() {
        return wObjectRelativeYPos;
    }

    public void setObjectRelativeYPos(int value) {
        wObjectRelativeYPos = value;
    }

    public int getObjectRotate() {
        return wObjectRotate;
    }

    public void setObjectRotate(int value) {
        wObjectRotate = value;
    }

    public boolean getObjectVisible() {
        return wObjectVisible;
    }

    public void setObjectVisible(boolean value) {
        wObjectVisible = value;
    }

    public String getObjectLabel() {
        return wObjectLabel;
    }

    public void setObjectLabel(String value) {
        wObjectLabel = value;
    }

    public String getObjectColor() {
        return wObjectColor;
    }

    public void setObjectColor(String value) {
        wObjectColor = value;
    }

    public String getObjectBackgroundColor() {
        return wObjectBackgroundColor;
    }

    public void setObjectBackgroundColor(String value) {
        wObjectBackgroundColor = value;
    }

    public String getObjectFontName() {
        return wObjectFontName;
    }

    public void setObjectFontName(String value) {
        wObjectFontName = value;
    }

    public int getObjectFontSize() {
        return wObjectFontSize;
    }

    public void setObjectFontSize(int value) {
        wObjectFontSize = value;
    }

    public int getObjectBorderWidth() {
        return wObjectBorderWidth;
    }

    public void setObjectBorderWidth(int value) {
        wObjectBorderWidth = value;
    }

    public String getObjectMultiLineAlign() {
        return wObjectMultiLineAlign;
    }

    public void setObjectMultiLineAlign(String value) {
        wObjectMultiLineAlign = value;
    }

    public int getObjectInterLineSpacing() {
        return wObjectInterLineSpacing;
    }

    public void setObjectInterLineSpacing(int value) {
        wObjectInterLineSpacing = value;
    }

    public int getObjectInterWordSpacing() {
        return wObjectInterWordSpacing;
    }

    public void setObjectInterWordSpacing(int value) {
        wObjectInterWordSpacing = value;
    }

    public String getObjectImagePath() {
        return wObjectImagePath;
    }

    public void setObjectImagePath(String value) {
        wObjectImagePath = value;
    }

    public int getObjectImageScale() {
        return wObjectImageScale;
    }

    public void setObjectImageScale(int value) {
        wObjectImageScale = value;
    }

    /**
     * Non-text objects always count as static. A text label is not static if it holds
     * {DT:PDFCPage} or a {DT:Date"..."} pattern that SimpleDateFormat accepts.
     */
    public boolean isStaticWatermark() {
        boolean retValue = true;

        // toLowerCase lets "Text" or "TEXT" take the text path too.
        if (wObjectType.toLowerCase().equals("text")) {
            // Removing the token and comparing the result shows whether the label contained it at
            // all.
            String test = wObjectLabel.replaceAll("\\{DT:PDFCPage\\}", "");

            if (!test.equals(wObjectLabel))
                retValue = false;
            else {
                // Example: Printed {DT:Date"yyyy-MM-dd"} splits into "Printed " and yyyy-MM-dd"};
                // the second piece yields the pattern yyyy-MM-dd, which formats, so the result is
                // false. Every piece is tested, including the text before the first tag.
                String[] datePatterns = wObjectLabel.split("\\{DT:Date\"");

                if (datePatterns.length > 0) {
                    for (int i = 0; i < datePatterns.length; i++) {
                        String pattern = datePatterns[i].trim();

                        // indexOf > 0 skips pieces that start with the closing quote-brace, so an
                        // empty pattern is never tried.
                        if (pattern.indexOf("\"}") > 0) {
                            String dateFormatString = "";
                            boolean error = false;
                            // Keeps the text up to the first closing quote-brace and ignores
                            // anything after it.
                            pattern = pattern.substring(0, pattern.indexOf("\"}"));

                            try {
                                // A pattern SimpleDateFormat rejects throws
                                // IllegalArgumentException and leaves retValue unchanged. Any
                                // accepted pattern sets it to false, and later pieces cannot set
                                // it back to true.
                                DateFormat dateFormat = new SimpleDateFormat(pattern);
                                dateFormatString = dateFormat.format(new Date());
                            } catch (IllegalArgumentException ex) {
                                error = true;
                            } finally {
                                if (!error)
                                    retValue = false;
                            }
                        }
                    }
                }
            }
        }

        return retValue;
    }

    /**
     * Generated at construction; it has no setter and is not part of getData.
     */
    public String getObjectTempImagePath() {
        return wObjectTempImagePath;
    }

    public String getObjectTextFilePath() {
        return wObjectTextFilePath;
    }
}
