package com.calsalin.pdftoimage.resources;

import java.util.List;

/**
 * Checks the page selection of the "User" scope against a document's page count: page numbers
 * and ranges separated by commas, e.g. "1, 2, 3, 5" or "8-12, 20-" (20- means page 20 to the
 * last page). Every page must lie between 1 and pagesNum, and a range must not run backwards.
 * When a list is given, the selected pages are added to it as Integer, in the order written and
 * each page once.
 */
public class GetUserPages {
    private boolean validText = true;

    public GetUserPages(String text, List pages, int pagesNum) {
        String[] parts = text.split(",");

        for (int i = 0; i < parts.length && validText; i++) {
            String part = parts[i].trim();
            int first;
            int last;

            try {
                int dash = part.indexOf("-");
                if (dash < 0) {
                    first = Integer.parseInt(part);
                    last = first;
                } else {
                    first = Integer.parseInt(part.substring(0, dash).trim());
                    String end = part.substring(dash + 1).trim();
                    if (end.equals("")) {
                        last = pagesNum;
                    } else {
                        last = Integer.parseInt(end);
                    }
                }
            } catch (NumberFormatException ex) {
                validText = false;
                break;
            }

            if (first < 1 || last > pagesNum || first > last) {
                validText = false;
                break;
            }

            if (pages != null) {
                for (int p = first; p <= last; p++) {
                    if (!pages.contains(Integer.valueOf(p))) {
                        pages.add(Integer.valueOf(p));
                    }
                }
            }
        }

        // A wrong selection selects nothing.
        if (!validText && pages != null) {
            pages.clear();
        }
    }

    public boolean isValidText() {
        return validText;
    }
}
