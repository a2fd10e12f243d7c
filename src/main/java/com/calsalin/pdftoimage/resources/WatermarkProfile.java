/*
 * Holds one watermark profile: name, description, file name, a margin switch with four margins,
 * and an object list. putData and getData use a nine-element positional list in one fixed order,
 * so a list from getData can be fed back into putData or the list constructor to rebuild the
 * profile. The image-reference-error flag is not in that list and is lost in such a round trip.
 */
package com.calsalin.pdftoimage.resources;

import java.util.ArrayList;
import java.util.List;

/**
 * watermark profile.
 **/

public class WatermarkProfile {
    private String wProfileName  = "";
    private String wProfileDescription  = "";
    private String wProfileFileName = null;

    private boolean wProfileUseMargins = false;
    /**
     * Margins default to 20 each; they are plain ints, and nothing here checks their range or
     * sign.
     */
    private int wProfileLeftMargin = 20;
    private int wProfileTopMargin = 20;
    private int wProfileRightMargin = 20;
    private int wProfileBottomMargin = 20;

    private boolean wProfileImageReferenceError = false;
    private List wObjectList = new ArrayList();


    public WatermarkProfile() {
        this(null);
    }

    /**
     * A null list leaves every field at its default; a non-null one must match putData's layout.
     */
    public WatermarkProfile(List list) {
        if(list != null) {
            putData(list);
        }
    }

    /**
     * Reads positions 0 to 8: three Strings, a Boolean, four Integers and a List. A shorter list
     * throws IndexOutOfBoundsException, a wrong type throws ClassCastException, and a null at
     * positions 3 to 7 throws NullPointerException on unboxing.
     */
    public void putData(List list) {
        wProfileName = (String) list.get(0);
         wProfileDescription = (String)list.get(1);
        wProfileFileName = (String)list.get(2);

        wProfileUseMargins =   ((Boolean) list.get(3)).booleanValue();
        wProfileLeftMargin = (Integer)list.get(4);
        wProfileTopMargin = (Integer)list.get(5);
        wProfileRightMargin = (Integer)list.get(6);
        wProfileBottomMargin = (Integer)list.get(7);

        // The caller's list reference is stored as is, so later changes the caller makes to it
        // show up in this profile.
        wObjectList = (List)list.get(8);

    }

    public List getData() {
        List list = new ArrayList();

        list.add(wProfileName);
        list.add(wProfileDescription);
        list.add(wProfileFileName);

        // The boolean and ints are autoboxed, so putData's Boolean and Integer casts succeed on
        // this list.
        list.add(wProfileUseMargins);
        list.add(wProfileLeftMargin);
        list.add(wProfileTopMargin);
        list.add(wProfileRightMargin);
        list.add(wProfileBottomMargin);

        list.add(wObjectList);
        return list;
    }

     public String getProfileName() {
        return wProfileName;
    }

    public void setProfileName(String value) {
        this.wProfileName = value;
    }

    public String getDescription() {
        return wProfileDescription;
    }

    public void setDescription(String value) {
        this.wProfileDescription = value;
    }

    public String getFileName() {
        return wProfileFileName;
    }

    public void setFileName(String value) {
        this.wProfileFileName = value;
    }

    public boolean getUseMargins() {
        return wProfileUseMargins;
    }

    public void setUseMargins(boolean value) {
        this.wProfileUseMargins = value;
    }

    public int getLeftMargin() {
        return wProfileLeftMargin;
    }

    public void setLeftMargin(int value) {
        this.wProfileLeftMargin = value;
    }

    public int getTopMargin() {
        return wProfileTopMargin;
    }

    public void setTopMargin(int value) {
        this.wProfileTopMargin = value;
    }

    public int getRightMargin() {
        return wProfileRightMargin;
    }

    public void setRightMargin(int value) {
        this.wProfileRightMargin = value;
    }

    public int getBottomMargin() {
        return wProfileBottomMargin;
    }

    public void setBottomMargin(int value) {
        this.wProfileBottomMargin = value;
    }

    public boolean getProfileImageReferenceError() {
        return wProfileImageReferenceError;
    }

    public void setProfileImageReferenceError(boolean value) {
        this.wProfileImageReferenceError = value;
    }

     public List getObjectList() {
        return wObjectList;
    }

    public void setObjectList(List value) {
        this.wObjectList = value;
    }

}
