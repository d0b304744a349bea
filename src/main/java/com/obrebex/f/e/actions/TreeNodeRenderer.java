/*
 * Renders BaseTreeNode rows. Nodes that allow children get a root, expanded or collapsed icon and
 * a bold font, and the others get a leaf icon. Italic marks disabled nodes, and the node's display
 * string becomes the tooltip. Fonts and icons are created once in the constructor and reused on
 * every paint.
 */
package com.obrebex.f.e.actions;

import com.obrebex.Application;
import com.obrebex.sequencer.automation.BaseTreeNode;
import com.obrebex.tools.IconCache;
import com.obrebex.swing.Fonts;

import java.awt.Component;
import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

public class TreeNodeRenderer extends DefaultTreeCellRenderer {
    private ResourceBundle bundle = ResourceBundle.getBundle(decodeString(""), Application.getStrings().getLocale());
	Font plainFont;
    Font boldFont;
    Font italicFont;
    Font boldItalicFont;

    Icon rootIcon;
    Icon expandedIcon;
    Icon collapsedIcon;
    Icon leafIcon;

    public TreeNodeRenderer() {
        super();

        // The look-and-feel font is used when present, otherwise Fonts.regularFont, so deriveFont
        // never runs on null.
        Font defaultFont = UIManager.getFont(decodeString(""));
        if (defaultFont == null) defaultFont = Fonts.regularFont;
        boldFont = defaultFont.deriveFont(Font.BOLD);
        italicFont = defaultFont.deriveFont(Font.ITALIC);
        boldItalicFont = defaultFont.deriveFont(Font.BOLD | Font.ITALIC);

        rootIcon =  IconCache.getIcon(decodeString(""));
        expandedIcon = IconCache.getIcon(decodeString(""));
        collapsedIcon = IconCache.getIcon(decodeString(""));
        leafIcon = IconCache.getIcon(decodeString(""));
        ImageIcon defaultIcon = IconCache.getIcon(decodeString(""));
		
		// Swing's default leaf, open and closed icons are all replaced by one icon, which the
		// render method overrides for BaseTreeNode values.
		setLeafIcon(defaultIcon);
        setOpenIcon(defaultIcon);
        setClosedIcon(defaultIcon);
    }
	
	public Component getTreeCellRendererComponent(JTree tree,
            Object value,
            boolean selected,
            boolean expanded,
            boolean leaf,
            int row,
            boolean hasFocus)
	{
        // super sets the text, colours and default icon first, and the code below then overrides
        // the icon and font. Values that are not BaseTreeNode keep the defaults.
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

        if (value instanceof BaseTreeNode) {
            BaseTreeNode node = (BaseTreeNode) value;

            setToolTipText(node.toDisplayString());

            if (node.getAllowsChildren()) {
                // A node without a parent is drawn as the root.
                if (node.getParent() == null) {
                    setIcon(rootIcon);
                } else if (expanded) {
                    setIcon(expandedIcon);
                } else {
                    setIcon(collapsedIcon);
                }
                if (node.isEnabled()) {
                    setFont(boldFont);
                } else {
                    setFont(boldItalicFont);
                }
            } else {
                setIcon(leafIcon);
                if (node.isEnabled()) {
                    setFont(plainFont);
                } else {
                    setFont(italicFont);
                }
            }
        }

        // A row with empty text gets a placeholder from the bundle.
        if (value.toString().equals("")) {
            setText(bundle.getString(decodeString("")));
        }

        return this;
    }

    // XOR-decodes an obfuscated string literal with a repeating five-value key
    private static String decodeString(String string) {
            // Position 7 is XORed with 40 because 7 % 5 is 2.
            char [] charArray = string.toCharArray();
            int max = charArray.length;
            for (int current = 0;; current++) {
                if (current >= max) {
                    break;
                }
                charArray[current] ^= (char) (
                    (current % 5) == 0 ? 81 :
                    ((current % 5) == 1 ? 92 :
                    ((current % 5) == 2 ? 40 :
                    ((current % 5) == 3 ? 67 : 53)))
                );
            }
            return new String(charArray);
        }


}
