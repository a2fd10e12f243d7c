package com.calsalin.pdftoimage.resources;

import javax.swing.table.DefaultTableModel;

/**
 * The rows of the PDF table. Columns: 0 the file (PreviewButtonData), 1 its folder or host, 2 the
 * status (0 waiting, 1 processing, 2 success, 3 error, 4 cancelled), 3 the page count, 4 the page
 * scope and 5 the user's pages. TextFieldCellRenderer reads the page count and the scope two and
 * one columns left of the pages, so this order must stay.
 */
public class PDFTableModel extends DefaultTableModel {

    private static final String[] columnNames = { "PDF file", "Location", "Status", "Pages", "Scope", "Selected pages" };

    /** While a conversion runs no cell can be edited. */
    private boolean editable = true;

    public PDFTableModel() {
        super(columnNames, 0);
    }

    public void addPDF(PreviewButtonData data, String location, int pages) {
        addRow(new Object[] { data, location, Integer.valueOf(0), Integer.valueOf(pages), "All", "" });
    }

    public void setEditable(boolean value) {
        editable = value;
    }

    /** Only the scope and the user's pages can be edited. */
    @Override
    public boolean isCellEditable(int row, int column) {
        return editable && (column == 4 || column == 5);
    }

    @Override
    public Class getColumnClass(int column) {
        switch (column) {
            case 2:
            case 3:
                return Integer.class;
            default:
                return Object.class;
        }
    }
}
