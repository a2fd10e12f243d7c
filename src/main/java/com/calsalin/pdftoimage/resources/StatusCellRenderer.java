package com.calsalin.pdftoimage.resources;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.jvnet.substance.api.renderers.SubstanceDefaultTableCellRenderer;

/**
 * StatusCellRenderer class is extends SubstanceDefaultTableCellRenderer class.
 */
public class StatusCellRenderer extends SubstanceDefaultTableCellRenderer {

	// VARIABLES
	private int prevStatus = -1;


	/**
	 * Status codes map as 0 waiting, 1 processing, 2 success, 3 error and 4 cancelled. Any other
	 * integer leaves the previous icon in place.
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object value,
			boolean isSelected,
			boolean hasFocus,
			int row, int column) {

                
		setHorizontalAlignment(JLabel.CENTER);

		// icon and tooltip are only updated when the status changes, or for an error row
		if (value instanceof Integer) {
			// One renderer instance paints many cells. The icon and tooltip are rebuilt only when
			// the status differs from the last cell painted, and otherwise are reused. An error
			// row is always rebuilt, since its tooltip carries that row's own error text.
			if ((Integer)value != prevStatus || (Integer)value == 3) {
				switch ((Integer)value) {
				case 0:
					setIcon(new ImageIcon(getClass().getResource("images/icon_status_wait.png")));
					setToolTipText("Waiting");
					break;
				case 1:
					setIcon(new ImageIcon(getClass().getResource("images/icon_status_process.png")));
					setToolTipText("Processing");
					break;
				case 2:
					setIcon(new ImageIcon(getClass().getResource("images/icon_status_ok.gif")));
					setToolTipText("Images rendering success");
					break;
				case 3:
					setIcon(new ImageIcon(getClass().getResource("images/icon_status_error.png")));
					// Column 0 of the model must hold a PreviewButtonData for the error tooltip.
					PreviewButtonData buttonData = (PreviewButtonData) table.getModel().getValueAt(row, 0);
					String errorText = buttonData.getConversionErrorDescription();
					if (errorText != null) {                              
						String toolTip = "<html>";                                
						if (errorText.equals("")) {
							toolTip += "Image rendering failure</html>";
						} else {
							toolTip += "Image rendering failure caused by<br />";
							toolTip += "<b>" + errorText + "</b></html>";
						}
						setToolTipText(toolTip);
					} else {
						setToolTipText("Image rendering failure");
					}
					break;
				case 4:
					setIcon(new ImageIcon(getClass().getResource("images/icon_status_cancel.png")));
					setToolTipText("Cancelled conversion");
					break;
				}
				prevStatus = (Integer)value;
			}
		}

		// The row marked in PDFTable takes precedence over the normal selection colors.
		if (PDFTable.getRow() == row) {
			setBackground(PDFTable.getBackgroundColor());
			setForeground(PDFTable.getForegroundColor());
		} else if (isSelected) {
			setBackground(table.getSelectionBackground());
			setForeground(table.getSelectionForeground());
		} else {
			// Odd rows are darkened by 7 in each channel, clamped at 0. A background of
			// 255,255,255 becomes 248,248,248, and a channel value of 4 becomes 0.
			if (row % 2 == 1) {
				int darkening = 7;
				int red, green, blue;
				if (table.getBackground().getRed() >= darkening) {
					red = table.getBackground().getRed() - darkening;
				} else {
					red = 0;
				}
				if (table.getBackground().getGreen() >= darkening) {
					green = table.getBackground().getGreen() - darkening;
				} else {
					green = 0;
				}
				if (table.getBackground().getBlue() >= darkening) {
					blue = table.getBackground().getBlue() - darkening;
				} else {
					blue = 0;
				}
				setBackground(new Color(red, green, blue));
			} else {
				setBackground(table.getBackground());
			}
			setForeground(table.getForeground());
		}
		return this;
	}

}
