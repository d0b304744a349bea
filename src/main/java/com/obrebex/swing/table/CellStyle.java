/*
 * Holds the per-cell look that StyledCellRenderer reads when it builds each cell component: the
 * kind of component, colors, font, alignment, per-side matte border widths and color, inner
 * padding, tooltip, and column-span settings. The no-argument and null-copy paths set only the
 * padding border and keep every other default. The color constructor also looks up a font from the
 * UIManager defaults. The copy constructor assigns each field by reference, so the source and the
 * copy share Font, Color and Border objects.
 */
package com.obrebex.swing.table;

import com.obrebex.engine.AppContext;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class CellStyle {
	public int index = -1;
	public String label = "";
	/**
	 * Compared against TYPE_LABEL, TYPE_CHECKBOX and TYPE_TEXT_AREA by the renderer. Any value
	 * that is not a checkbox or text area draws as a plain label when the style does not span.
	 */
	public int type = 1;
	public static final int TYPE_LABEL = 1;
	public static final int TYPE_TEXT_AREA = 3;
	public static final int TYPE_CHECKBOX = 2;
	private Color foreground = Color.black;
	private Color background = Color.white;
	/**
	 * When false, the renderer ignores the selection state and always paints this style's own
	 * colors and border.
	 */
	public boolean selectable = true;
	public Font font;
	/**
	 * Defaults to 0, which is SwingConstants.CENTER, so labels and checkboxes are centered unless
	 * this is set.
	 */
	public int horizontalAlignment;
	/**
	 * Pixel widths of the MatteBorder drawn in borderColor on each side. A value of 0 draws no
	 * line on that side.
	 */
	public int borderTop = 0;
	public int borderLeft = 0;
	public int borderBottom = 0;
	public int borderRight = 0;
	public Color borderColor = Color.black;
	/**
	 * Padding nested inside the matte border. Constructors default it to 1 px top and bottom and 3
	 * px left and right.
	 */
	public Border cellBorder = null;
	public String tooltip = "";
	/**
	 * With spans set, the renderer draws this cell as part of one merged component starting at
	 * column spanStart. A spanCount of -1 runs the span to the last column: with 6 columns and
	 * spanStart 2, the span covers 4 columns, 2 through 5.
	 */
	public boolean spans = false;
	public int spanStart = 0;
	public int spanCount = 1;

	public CellStyle() {
		cellBorder = BorderFactory.createEmptyBorder(1, 3, 1, 3); // top, left, bottom, right
	}

	public CellStyle(Color foreground, Color background, int horizontalAlignment) {
		this.setForeground(foreground);
		this.setBackground(background);
		this.horizontalAlignment = horizontalAlignment;
		// The font comes from the UIManager defaults under a key produced by decodeXorString.
		// Type, selectable, span and matte widths keep their field defaults.
		this.font = UIManager.getFont(decodeXorString(""));
		this.cellBorder = BorderFactory.createEmptyBorder(1, 3, 1, 3); // top, left, bottom, right
		if (AppContext.debugEnabled)
			toggled = !toggled;
	}

	public CellStyle(CellStyle style) {
		// A null source gives the same result as the no-argument constructor.
		if (style == null) {
			cellBorder = BorderFactory.createEmptyBorder(1, 3, 1, 3); // top, left, bottom, right
			return;
		}
		this.index = style.index;
		this.label = style.label;
		this.type = style.type;
		this.setForeground(style.getForeground());
		this.setBackground(style.getBackground());
		this.selectable = style.selectable;
		this.font = style.font;
		this.horizontalAlignment = style.horizontalAlignment;
		this.borderTop = style.borderTop;
		this.borderLeft = style.borderLeft;
		this.borderBottom = style.borderBottom;
		this.borderRight = style.borderRight;
		this.borderColor = style.borderColor;
		this.cellBorder = style.cellBorder;
		this.tooltip = style.tooltip;
		this.spans = style.spans;
		this.spanStart = style.spanStart;
		this.spanCount = style.spanCount;
	}

	/**
	 * Leaves index, label, type and span fields at their defaults, so the style draws as a
	 * non-spanning label.
	 */
	public CellStyle(Color foreground, Color background, boolean selectable, Font font, int horizontalAlignment, int borderTop, int borderLeft, int borderBottom, int borderRight, Color borderColor, Border cellBorder, String tooltip) {
		boolean wasToggled = toggled;
		this.setForeground(foreground);
		this.setBackground(background);
		this.selectable = selectable;
		this.font = font;
		this.horizontalAlignment = horizontalAlignment;
		this.borderTop = borderTop;
		this.borderLeft = borderLeft;
		this.borderBottom = borderBottom;
		this.borderRight = borderRight;
		this.borderColor = borderColor;
		this.cellBorder = cellBorder;
		this.tooltip = tooltip;
		if (wasToggled)
			AppContext.debugEnabled = !AppContext.debugEnabled;
	}

	public Color getBackground() {
		return background;
	}

	public void setBackground(Color background) {
		this.background = background;
	}

	public Color getForeground() {
		return foreground;
	}

	public void setForeground(Color foreground) {
		this.foreground = foreground;
	}

	public static boolean toggled = false;

    // XOR-decodes a string with a repeating five-character key
    private static String decodeXorString(String input) {
		// Convert the string to a char array for easier manipulation
        char[] charArray = input.toCharArray();
        // Each character is XORed with the key value chosen by its position modulo 5. For example,
        // position 7 uses the case-2 value. Because XOR is its own inverse, the same routine both
        // encodes and decodes.
        int n = 0;

        if (n < charArray.length) do {
            char originalChar = charArray[n];
            char keyChar;

            switch (n % 5) {
                case 0:
                    keyChar = 32;
                    break;
                case 1:
                    keyChar = 72;
                    break;
                case 2:
                    keyChar = 26;
                    break;
                case 3:
                    keyChar = 74;
                    break;
                default:
                    keyChar = 34;
                    break;
            }

            charArray[n] = (char) (originalChar ^ keyChar);
            ++n;
        } while (n < charArray.length);

        return new String(charArray);
    }
}
