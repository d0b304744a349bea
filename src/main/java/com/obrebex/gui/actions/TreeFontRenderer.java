/*
 * A tree cell renderer that lets DefaultTreeCellRenderer set up each cell first, then replaces its
 * text and font. BaseNode cells are labelled with their title followed by the value's string.
 * Section2 cells are bold, turning bold-italic when active, and Item cells turn italic when
 * active, unless ImageTabPanel.compactMode is set. The derived faces are built once in the
 * constructor from a look-and-feel font.
 */
package com.obrebex.gui.actions;

import com.obrebex.Application;
import com.obrebex.ui.BaseNode;
import com.obrebex.ui.Item;
import com.obrebex.ui.Section2;
import com.obrebex.swing.Fonts;

import java.awt.Component;
import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

class TreeFontRenderer extends DefaultTreeCellRenderer {

	private ResourceBundle bundle = ResourceBundle.getBundle(decryptString(""), Application.getStrings().getLocale());
	
	Font plainFont;
	Font boldFont;
	Font italicFont;
	Font boldItalicFont;

	public TreeFontRenderer() {
		// UIManager can return null for the key, and then Fonts.regularFont is used instead.
		var font = UIManager.getFont(decryptString(""));
		if (font == null) font = Fonts.regularFont;
		this.boldFont = font.deriveFont(Font.BOLD);
		italicFont = font.deriveFont(Font.ITALIC);
		boldItalicFont = font.deriveFont(Font.BOLD | Font.ITALIC);
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean sel, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		boolean compact = ImageTabPanel.compactMode;
		// super is called first so selection colours, icons and the default text are in place
		// before being overridden.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
				row, hasFocus);
		if (value instanceof BaseNode) {
			BaseNode n = (BaseNode) value;
			// When the value's own string is empty, a bundle string follows the title instead.
			if (value.toString().equals("")) {
				setText(n.getTitle() + bundle.getString(decryptString("")));
				if (compact)
					setText(n.getTitle() + value);
			} else {
				setText(n.getTitle() + value);
			}
		}

		if (value instanceof Section2) {
			if (((Section2) value).isActive()) {
				setFont(boldItalicFont);
				if (compact)
					setFont(boldFont);
			} else {
				setFont(boldFont);
			}
			// Returning here keeps the later setFont from replacing the Section2 font.
			if (!compact)
				return this;
		}

		if (value instanceof Item) {
			if (((Item) value).isActive()) {
				setFont(italicFont);
				if (compact)
					setFont(plainFont);
			} else {
				setFont(plainFont);
			}
			if (!compact)
				return this;
		}

		setFont(plainFont);
		return this;
	}

	// Decodes a string constant with a rotating XOR key.
	private static String decryptString(String s) {
		// Each character is XORed in place with one of five keys picked by its position mod 5, and
		// the whole array is returned once every position has been visited.
		boolean check;
		char c;
		char[] chars = s.toCharArray();
		int length = chars.length;
		int pos = 0;
		if (length == 1) {
			check = false;
		} else {
			check = true;
		}

		while (true) {
			if (check) {
				if (pos >= length) {
					return new String(chars);
				}

				check = false;
			} else {
				char[] buffer = chars;
				int slot = pos;

				while (true) {
					c = buffer[slot];
					int key;

					switch (pos % 5) {
					case 0:
						key = 81;
						break;
					case 1:
						key = 11;
						break;
					case 2:
						key = 23;
						break;
					case 3:
						key = 37;
						break;
					default:
						key = 56;
					}

					buffer[slot] = (char) (c ^ key);
					++pos;
					if (length != 0) {
						break;
					}

					buffer = chars;
					slot = length;
				}

				check = true;
			}
		}
	}

}
