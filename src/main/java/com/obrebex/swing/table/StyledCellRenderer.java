/*
 * Builds a new component for each cell from the CellStyle the source gives for that row and
 * column. A spanning style gives a merged label or text area; otherwise the cell gets a checkbox,
 * a wrapping text area or a plain label. It then applies the style's font and alignment, and a
 * border made of the style's matte sides wrapped around its padding. Selected cells of selectable
 * styles take colors, and when focused also a border, from UIManager keys. Other cells use the
 * style's own colors. The tooltip is set last on each path.
 */
package com.obrebex.swing.table;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.MatteBorder;
import javax.swing.table.TableCellRenderer;

public class StyledCellRenderer implements TableCellRenderer {

	CellStyleSource styleProvider = null;

	public StyledCellRenderer(CellStyleSource styleProvider) {
		this.styleProvider = styleProvider;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int rowIndex, int vColIndex) {
		boolean toggled = CellStyle.toggled;
		var style = styleProvider.getCellStyle(rowIndex, vColIndex);
		JComponent component = null;
		// The cell joins a merged range when its column is at or after spanStart. A spanCount of
		// -1 leaves the range open to the right.
		if (style.spans && vColIndex >= style.spanStart && (style.spanCount == -1 || vColIndex <= style.spanStart + style.spanCount)) {
			if (style.type == CellStyle.TYPE_LABEL) {
				component = new MergedLabelCell(table, style.spanStart, vColIndex, style.spanCount);
				((JLabel) component).setText(value != null ? value.toString() : "");
			} else if (style.type == CellStyle.TYPE_TEXT_AREA) {
				component = new MergedTextAreaCell(table, style.spanStart, vColIndex, style.spanCount);
				((JTextArea) component).setText(value != null ? value.toString() : "");
			}
		} else if (style.type == CellStyle.TYPE_CHECKBOX) {
			// Unboxing needs a non-null Boolean value. Null throws NullPointerException and any
			// other type throws ClassCastException.
			component = new JCheckBox("", (boolean) value);
		} else if (style.type == CellStyle.TYPE_TEXT_AREA) {
			component = new JTextArea(value != null ? value.toString() : "");
			((JTextArea) component).setLineWrap(true);
			((JTextArea) component).setWrapStyleWord(true);
		} else {
			component = new JLabel(value != null ? value.toString() : "");
		}
		// Needed because labels are not opaque by default; without it the background color would
		// not be painted.
		component.setOpaque(true);
		component.setFont(style.font);
		// MergedLabelCell is a JLabel too, so merged labels get the same alignment. Text areas
		// ignore horizontalAlignment.
		if (component instanceof JLabel) {
			((JLabel) component).setHorizontalAlignment(style.horizontalAlignment);
			((JLabel) component).setVerticalAlignment(SwingConstants.CENTER);
		}
		if (component instanceof JCheckBox) {
			((JCheckBox) component).setHorizontalAlignment(style.horizontalAlignment);
		}
		
        // For example, borderBottom 1 with the other sides 0 draws a single 1 px line under the
        // cell in borderColor. The padding border is nested inside it.
        MatteBorder m = BorderFactory.createMatteBorder(style.borderTop, style.borderLeft, style.borderBottom, style.borderRight, style.borderColor);
        
        // If this is a selected cell
		if (isSelected && style.selectable) {
			// A selected cell without focus keeps the style's matte border but takes foreground
			// and background from UIManager keys.
			if (!hasFocus) {
				component.setForeground(UIManager.getColor(decodeXorStringAlt("")));
				component.setBackground(UIManager.getColor(decodeXorStringAlt("")));
				component.setBorder(BorderFactory.createCompoundBorder(m, style.cellBorder));
				if (!toggled) {
					component.setToolTipText(style.tooltip);
					return component;
				}
			}
			// A focused selected cell replaces the matte border with a UIManager border, keeping
			// the style's padding inside it.
			component.setForeground(UIManager.getColor(decodeXorStringAlt("")));
			component.setBackground(UIManager.getColor(decodeXorStringAlt("")));
			component.setBorder(BorderFactory.createCompoundBorder(UIManager.getBorder(decodeXorStringAlt("")), style.cellBorder));
	        if (toggled) {
		        component.setForeground(style.getForeground());
		        component.setBackground(style.getBackground());
		        component.setBorder(BorderFactory.createCompoundBorder(m, style.cellBorder));
	        }
		} else { // If this cell isn't selected or isn't selectable.
	        // Unselected cells, and cells whose style is not selectable, use the style's colors
	        // and matte border.
	        component.setForeground(style.getForeground());
	        component.setBackground(style.getBackground());
	        component.setBorder(BorderFactory.createCompoundBorder(m, style.cellBorder));
	    }
	    component.setToolTipText(style.tooltip);
		return component;
		
	}
	
    // XOR-decodes a string with a repeating five-character key
    private static String decodeXorStringAlt(String input) {
		// Convert the string to a char array for easier manipulation
        char[] charArray = input.toCharArray();
        // Same position-modulo-5 XOR scheme as CellStyle's routine but with different key values,
        // so each routine can only read strings prepared with its own key.
        int n = 0;

        if (n < charArray.length) do {
            char originalChar = charArray[n];
            char keyChar;

            switch (n % 5) {
                case 0:
                    keyChar = 113;
                    break;
                case 1:
                    keyChar = 109;
                    break;
                case 2:
                    keyChar = 12;
                    break;
                case 3:
                    keyChar = 50;
                    break;
                default:
                    keyChar = 75;
                    break;
            }

            charArray[n] = (char) (originalChar ^ keyChar);
            ++n;
        } while (n < charArray.length);

        return new String(charArray);
    }
}
