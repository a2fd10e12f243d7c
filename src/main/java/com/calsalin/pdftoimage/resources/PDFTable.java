package com.calsalin.pdftoimage.resources;

import java.awt.Color;
import java.io.File;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;

/**
 * The table of the PDFs to convert. The row being converted is marked through the static row and
 * painted by the renderers in the static colours.
 */
public class PDFTable extends JTable {

    private static int row = -1;
    private static Color backgroundColor = new Color(255, 214, 120);
    private static Color foregroundColor = Color.BLACK;

    public PDFTable(PDFTableModel model) {
        super(model);
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        getTableHeader().setReorderingAllowed(false);
        setRowHeight(20);

        getColumnModel().getColumn(0).setCellRenderer(new StringWithIconCellRenderer());
        getColumnModel().getColumn(2).setCellRenderer(new StatusCellRenderer());
        getColumnModel().getColumn(5).setCellRenderer(new TextFieldCellRenderer());
        // "User" converts the pages typed in the last column, checked by GetUserPages
        getColumnModel().getColumn(4).setCellEditor(new DefaultCellEditor(new JComboBox(new String[] { "All", "Odd", "Even", "User" })));

        getColumnModel().getColumn(0).setPreferredWidth(200);
        getColumnModel().getColumn(1).setPreferredWidth(160);
        getColumnModel().getColumn(2).setPreferredWidth(50);
        getColumnModel().getColumn(3).setPreferredWidth(50);
        getColumnModel().getColumn(4).setPreferredWidth(60);
        getColumnModel().getColumn(5).setPreferredWidth(120);
    }

    /**
     * Column 0 of the model holds the row's PreviewButtonData; the table shows the name of its
     * source file (column 1 its folder or URL). The renderers read the PreviewButtonData from the
     * model itself.
     */
    @Override
    public Object getValueAt(int row, int column) {
        Object value = super.getValueAt(row, column);
        if (value instanceof PreviewButtonData) {
            return new File(((PreviewButtonData) value).getScreenName()).getName();
        }
        return value;
    }

    /** A change of any cell repaints the whole table, so the marked row is painted at once. */
    @Override
    public void tableChanged(TableModelEvent e) {
        super.tableChanged(e);
        repaint();
    }

    public static int getRow() {
        return row;
    }

    public static void setRow(int value) {
        row = value;
    }

    public static Color getBackgroundColor() {
        return backgroundColor;
    }

    public static Color getForegroundColor() {
        return foregroundColor;
    }
}
