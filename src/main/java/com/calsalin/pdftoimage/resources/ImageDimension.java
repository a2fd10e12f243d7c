package com.calsalin.pdftoimage.resources;

import java.util.ArrayList;
import java.util.List;

/**
 * The pixel size of one special-output page image: element 0 of getVector is the width, element 1
 * the height, both as Integer.
 */
public class ImageDimension {
    private List vector = new ArrayList();

    public ImageDimension(int width, int height) {
        vector.add(Integer.valueOf(width));
        vector.add(Integer.valueOf(height));
    }

    public List getVector() {
        return vector;
    }
}
