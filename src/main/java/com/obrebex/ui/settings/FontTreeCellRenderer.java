/*
 * Renders JTree rows so that each node's type and active flag show in its font. The constructor
 * derives styled variants of a UIManager base font once. Each render call first lets
 * DefaultTreeCellRenderer set up the label, then replaces the text with the node title and picks a
 * font by node type: Section2 nodes bold, Item nodes from plainFont, each adding italic when
 * active.
 */
package com.obrebex.ui.settings;

import com.obrebex.Application;
import com.obrebex.ui.BaseNode;
import com.obrebex.ui.Item;
import com.obrebex.ui.Section2;

import java.awt.Component;
import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

class FontTreeCellRenderer extends DefaultTreeCellRenderer {
	
	private ResourceBundle bundle = ResourceBundle.getBundle(decode(""), Application.getStrings().getLocale());
	Font plainFont;
	Font boldFont;
	Font italicFont;
	Font boldItalicFont;
	
	public FontTreeCellRenderer() {
		// deriveFont with an int argument changes only the style, keeping the base size: 1, 2 and
		// 3 give bold, italic and bold italic.
		Font baseFont = UIManager.getFont(decode(""));
		this.boldFont = baseFont.deriveFont(1);
		this.italicFont = baseFont.deriveFont(2);
		this.boldItalicFont = baseFont.deriveFont(3);
	}
	
    @Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		
		// The superclass call must come first: it sets icon, colours, selection look and a default
		// text, which the lines below then override.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

		if (value instanceof BaseNode) {
			BaseNode node = (BaseNode)value;
			// A node whose toString is empty gets a bundle text appended to its title instead, so
			// the row never shows the bare title.
			if(value.toString().equals(""))
				this.setText(node.getTitle() + this.bundle.getString(decode("")));
			else
				this.setText(node.getTitle() + value);
		}

		// Section2 is checked before Item, and each branch returns, so the plainFont fallback
		// below only reaches nodes of neither type.
		if (value instanceof Section2) {
			Section2 section = (Section2)value;
            if (section.isActive()) {
                setFont(boldItalicFont);
            } else {
                setFont(boldFont);
            }
            return this;
        }
		if (value instanceof Item) {
			Item item = (Item)value;
            if (item.isActive()) {
                setFont(italicFont);
            } else {
                setFont(plainFont);
            }
            return this;
		}
		setFont(plainFont);
        return this;
	}

	// Strings are stored XOR-scrambled with a five-step key; this restores them.
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 39;
					break;
				case 1:
					key = 46;
					break;
				case 2:
					key = 68;
					break;
				case 3:
					key = 124;
					break;
				default:
					key = 82;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
