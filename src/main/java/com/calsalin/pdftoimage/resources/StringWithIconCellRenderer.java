/*
 * Renders a table cell as left-aligned text with an icon chosen from the PreviewButtonData held in
 * model column 0 of the same row. Alias null or not picks the plain or URL pair of icons, and a
 * non-null password picks the protected icon of that pair and adds a tooltip. Colours follow one
 * priority: the row PDFTable.getRow reports takes PDFTable's colours, then a selected row takes
 * the table's selection colours, and otherwise odd rows get a slightly darkened table background
 * for striping.
 */
package com.calsalin.pdftoimage.resources;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;

import org.jvnet.substance.api.renderers.SubstanceDefaultTableCellRenderer;

public class StringWithIconCellRenderer extends SubstanceDefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        this.setHorizontalAlignment(SwingConstants.LEFT);

        // One renderer instance paints every cell, so the tooltip is cleared first and only the
        // password branches set a new one.
        this.setToolTipText(null);

        this.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 11));
        // The cell value must be a String, and column 0 of the model must hold a PreviewButtonData
        // whichever column is being painted.
        this.setText((String) value);

        // get button data
        PreviewButtonData previewButtonData =
                (PreviewButtonData) (table.getModel().getValueAt(row, 0));

        // icons setup
        if (previewButtonData.getAlias() == null) {
            if (previewButtonData.getPassword() == null) {
                this.setIcon(new ImageIcon(getClass().getResource("images/icon_empty.gif")));
            } else {
                this.setIcon(new ImageIcon(getClass().getResource("images/icon_protected.png")));
                this.setToolTipText("Password protected PDF");
            }
        } else {
            if (previewButtonData.getPassword() == null) {
                this.setIcon(new ImageIcon(getClass().getResource("images/icon_url_unprotected.png")));
            } else {
                this.setIcon(new ImageIcon(getClass().getResource("images/icon_url_protected.png")));
                this.setToolTipText("Password protected");
            }
        }

        // PDFTable's highlighted row wins over selection, so that row keeps its own colours even
        // when selected.
        if (PDFTable.getRow() == row) {
            this.setBackground(PDFTable.getBackgroundColor());
            this.setForeground(PDFTable.getForegroundColor());
        } else if (isSelected) {
            this.setBackground(table.getSelectionBackground());
            this.setForeground(table.getSelectionForeground());
        } else {
            // if odd row
            if ((row % 2) == 1) {
                // Each channel drops by 7 but never below 0: a background of 255,255,255 becomes
                // 248,248,248, while a channel of 5 stays at 0, keeping the Color constructor's 0
                // to 255 range.
                int darkening = 7;
                int colorR = 0;
                int colorG = 0;
                int colorB = 0;

                if (table.getBackground().getRed() >= darkening) {
                    colorR = table.getBackground().getRed() - darkening;
                }
                if (table.getBackground().getGreen() >= darkening) {
                    colorG = table.getBackground().getGreen() - darkening;
                }
                if (table.getBackground().getBlue() >= darkening) {
                    colorB = table.getBackground().getBlue() - darkening;
                }

                this.setBackground(new Color(colorR, colorG, colorB));
            } else {
                this.setBackground(table.getBackground());
            }

            this.setForeground(table.getForeground());
        }

        return this;
    }
}
