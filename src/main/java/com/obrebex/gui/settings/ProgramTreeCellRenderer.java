/*
 * Renders the nodes of a settings tree, labelling each BaseNode with its title followed by its
 * string form, or a localized suffix when that string form is empty, and choosing a font by node
 * kind and active state. The constructor derives bold, italic and bold-italic variants from a
 * look-and-feel font, falling back to Fonts.regularFont. getTreeCellRendererComponent lets the
 * default renderer prepare the label first and then overrides only its text and font.
 */
package com.obrebex.gui.settings;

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

class ProgramTreeCellRenderer extends DefaultTreeCellRenderer {

    /**
     * Localized strings for the suffix shown on nodes whose string form is empty.
     */
    private ResourceBundle bundle;
    Font plainFont;
    Font boldFont;
    Font italicFont;
    Font boldItalicFont;

    public ProgramTreeCellRenderer() {
        bundle = ResourceBundle.getBundle(xorChars(""), Application.getStrings().getLocale());
        Font tmp = UIManager.getFont(xorChars(""));
        if (tmp == null) tmp = Fonts.regularFont;
        // deriveFont(int) takes a java.awt.Font style, so 1 is BOLD, 2 is ITALIC and 3 is
        // BOLD|ITALIC.
        boldFont = tmp.deriveFont(1);
        italicFont = tmp.deriveFont(2);
        boldItalicFont = tmp.deriveFont(3);
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        boolean alternate = com.obrebex.engine.AppContext.debugEnabled;
        // The superclass call comes first because it sets the label's text, icon and colors; the
        // overrides below would be lost if it ran afterwards.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        if (value instanceof BaseNode) {
            BaseNode myNode = (BaseNode) value;
            // An empty string form gets the localized suffix after the title instead of nothing.
            if (value.toString().equals("")) {
                this.setText(myNode.getTitle() + bundle.getString(xorChars("")));
                if (alternate)
                    this.setText(myNode.getTitle() + value);
            } else {
                this.setText(myNode.getTitle() + value);
            }
        }
        // Sections render bold, and bold-italic when active; returning here keeps the last line
        // from resetting the font.
        if (value instanceof Section2) {
            if (((Section2) value).isActive()) {
                this.setFont(boldItalicFont);
                if (alternate)
                    this.setFont(boldFont);
            } else {
                this.setFont(boldFont);
            }
            if (!alternate)
                return this;
        }
        // Items render italic when active; the early return likewise preserves that choice.
        if (value instanceof Item) {
            if (((Item) value).isActive()) {
                this.setFont(italicFont);
                if (alternate)
                    this.setFont(plainFont);
            } else {
                this.setFont(plainFont);
            }
            if (!alternate)
                return this;
        }
        // Values that are neither a Section2 nor an Item reach this line.
        this.setFont(plainFont);
        return this;
    }

    // XORs each character with a key that repeats every five positions.
    private static String xorChars(String s) {
        char[] chars = s.toCharArray();
        int i = 0;
        // An empty input skips the loop and yields an empty string.
        if (i < chars.length) do {
            int key;
            // The key depends only on the position modulo 5; for example position 7 gives 7 % 5 =
            // 2 and so key 20.
            switch (i % 5) {
            case 0:
                key = 113;
                break;
            case 1:
                key = 24;
                break;
            case 2:
                key = 20;
                break;
            case 3:
                key = 127;
                break;
            default:
                key = 44;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars);
    }

}
