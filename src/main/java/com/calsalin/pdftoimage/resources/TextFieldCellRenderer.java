/*
 * Renders the page-selection text cell with the same colour priority and odd-row darkening as the
 * icon renderer, then validates the text for every row except the one PDFTable highlights. An
 * empty value gets a help tooltip. Otherwise the text is parsed by GetUserPages against an integer
 * read two model columns to the left. When the column just to the left holds "User", the tooltip
 * reports whether the text is valid, and invalid text turns the cell red. The model columns must
 * therefore be laid out as number, scope, pages.
 */
package com.calsalin.pdftoimage.resources;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JTable;

import org.jvnet.substance.api.renderers.SubstanceDefaultTableCellRenderer;

public class TextFieldCellRenderer extends SubstanceDefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        this.setText((String) value);
        // The one renderer paints every cell, so no tooltip is carried over from the last cell.
        this.setToolTipText(null);
        // The empty border pads the text by 2 pixels on every side.
        this.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        this.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 11));

        if (PDFTable.getRow() == row) {
            this.setBackground(PDFTable.getBackgroundColor());
            this.setForeground(PDFTable.getForegroundColor());
        } else if (isSelected) {
            this.setBackground(table.getSelectionBackground());
            this.setForeground(table.getSelectionForeground());
        } else {
            // if odd row
            if ((row % 2) == 1) {
                // Each RGB channel is reduced by 7 and clamped at 0, so a background of
                // 238,238,238 paints odd rows as 231,231,231.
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

        // The highlighted row gets no tooltip. This check runs after the colour block so that the
        // red validation colours can override selection and striping.
        if (PDFTable.getRow() != row) {
            // Whitespace-only text counts as empty and shows the help without calling
            // GetUserPages; the value must be non-null since it is cast and trimmed.
            if (((String) value).trim().equals("")) {
                this.setToolTipText(
                        "<html>Selected pages for conversion process<br />(separated by commas) if the scope is \"<b>User</b>\".<br><i>Range examples:</i> 1, 2, 3, 5 <b>or</b> 8-12, 20-</html>");
            } else {
                // The column two to the left must hold text that Integer.parseInt accepts, and
                // this column must be at least index 2.
                GetUserPages userPages =
                        new GetUserPages(value.toString(), null, Integer.parseInt(table.getModel().getValueAt(row, column - 2).toString()));

                // Validity is reported only when the scope equals "User" exactly, case-sensitive;
                // for any other scope the parse result is unused and no tooltip is set.
                if ((table.getModel().getValueAt(row, column - 1)).equals("User")) {
                    if (!userPages.isValidText()) {
                        this.setToolTipText(
                                "<html>Selected pages for conversion process<br />(separated by commas) if the scope is \"<b>User</b>\".<br><i>Range examples:</i> 1, 2, 3, 5 <b>or</b> 8-12, 20-<br>Current value is: \""
                                        +
                                        ((String) value).trim()
                                        +
                                        "\" (<b>not correct!</b>).</html>");
                        // Red with white text marks invalid page text, replacing whatever colours
                        // the block above chose.
                        this.setBackground(new Color(240, 0, 100));
                        this.setForeground(java.awt.Color.WHITE);
                    } else {
                        this.setToolTipText(
                                "<html>Selected pages for conversion process<br />(separated by commas) if the scope is \"<b>User</b>\".<br><i>Range examples:</i> 1, 2, 3, 5 <b>or</b> 8-12, 20-<br>Current value is: \""
                                        +
                                        ((String) value).trim()
                                        +
                                        "\" (<b>correct!</b>).</html>");
                    }
                }
            }
        }

        return this;
    }
}
