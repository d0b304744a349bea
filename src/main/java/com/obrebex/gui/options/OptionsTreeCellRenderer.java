/*
 * Renders tree rows with a font that shows whether a VolumeNode is a leaf and whether it is
 * removable, and replaces one particular node text with a localized label. The four font variants
 * are derived once in the constructor from the look-and-feel's font, or from Fonts.regularFont
 * when the look-and-feel has none. Each render reads the shared OptionsPanel.mode, which decides
 * whether the font checks stop at the first match.
 */
package com.obrebex.gui.options;

import com.obrebex.Application;
import com.obrebex.node.VolumeNode;
import com.obrebex.swing.Fonts;

import java.awt.Component;
import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

class OptionsTreeCellRenderer extends DefaultTreeCellRenderer {

    private ResourceBundle bundle;
    private Font plainFont;
    private Font boldFont;
    private Font italicFont;
    private Font boldItalicFont;

    public OptionsTreeCellRenderer() {
        this.bundle = ResourceBundle.getBundle(decrypt(""),
                Application.getStrings().getLocale());
        // UIManager.getFont returns null when the key has no entry, which is why there is a
        // fallback; plainFont must be non-null before the derivations below.
        plainFont = UIManager.getFont(decrypt(""));
        if (plainFont == null) plainFont = Fonts.regularFont;
        // Style values 1, 2 and 3 are Font.BOLD, Font.ITALIC and the two combined.
        boldFont = plainFont.deriveFont(1);
        italicFont = plainFont.deriveFont(2);
        boldItalicFont = plainFont.deriveFont(3);
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                                                  boolean leaf,
                                                  int row, boolean hasFocus) {

        // Read once per call, so a change to the shared mode shows up on the next repaint.
        int mode = OptionsPanel.mode;
        // The superclass call sets the text, icon and colors first; the fonts set below then
        // override it.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

        // With mode 0, a removable leaf is plain, a non-removable leaf italic, a removable branch
        // bold and a non-removable branch bold italic; with any other mode the labelled breaks are
        // skipped, so later setFont calls replace the earlier ones.
        fonts:
        if (value instanceof VolumeNode) {
            VolumeNode node = (VolumeNode) value;
            if (node.isLeaf()) {
                if (node.isRemovable()) {
                    setFont(plainFont);
                    if (mode == 0) {
                        break fonts;
                    }
                }

                setFont(italicFont);
                if (mode == 0) {
                    break fonts;
                }
            }

            if (node.isRemovable()) {
                setFont(boldFont);
                if (mode != 0) {
                    setFont(boldItalicFont);
                }
            } else {
                setFont(boldItalicFont);
            }
        }

        // When the node's string form equals the literal compared here, the label text is replaced
        // by a bundle string; other nodes keep the text set by the superclass.
        if (value.toString().equals("")) {
            setText(bundle.getString(decrypt("")));
        }

        return this;
    }

    // Restores an encoded string constant.
    private static String decrypt(String text) {
        // Same in-place XOR scheme as in OptionsPanel, with its own five keys, still chosen by
        // index modulo 5.
        char[] chars = text.toCharArray();
        int length = chars.length;
        int index = 0;
        int check;
        if (length == 1) {
            check = 0;
        } else {
            check = 1;
        }
        while (true) {
            if (check != 0) {
                // The method returns only from here, once index has passed the last character.
                if (index >= length) {
                    return new String(chars);
                }
                check = 0;
                continue;
            }
            char[] buffer = chars;
            int position = index;
            while (true) {
                char current = buffer[position];
                int key;
                switch (index % 5) {
                    case 0:
                        key = 15;
                        break;
                    case 1:
                        key = 110;
                        break;
                    case 2:
                        key = 70;
                        break;
                    case 3:
                        key = 34;
                        break;
                    default:
                        key = 95;
                        break;
                }
                buffer[position] = (char) (current ^ key);
                index++;
                if (length != 0) {
                    check = 1;
                    break;
                }
                buffer = chars;
                position = length;
            }
        }
    }
}
