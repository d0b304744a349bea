/*
 * Renders BaseTreeNode rows using labelled blocks. With AppContext.debugEnabled false, nodes that
 * allow children get a root, expanded or collapsed icon and a bold or bold-italic font. Other
 * nodes get the leaf icon and the defaultFont field or italic. Fonts and icons are prepared in the
 * constructor, and empty row text is replaced by a bundle string.
 */
package com.obrebex.f.tabs;

import com.obrebex.engine.AppContext;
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

class TreeNodeRenderer extends DefaultTreeCellRenderer {
   private ResourceBundle bundle = ResourceBundle.getBundle(decode(""), Application.getStrings().getLocale());
   Font defaultFont;
   Font boldFont;
   Font italicFont;
   Font boldItalicFont;
   Icon rootIcon;
   Icon expandedIcon;
   Icon collapsedIcon;
   Icon leafIcon;

   public TreeNodeRenderer() {
      Font baseFont = UIManager.getFont(decode(""));
      if (baseFont == null) baseFont = Fonts.regularFont;
      // The style values 1, 2 and 3 are Font.BOLD, Font.ITALIC and BOLD|ITALIC.
      this.boldFont = baseFont.deriveFont(1);
      this.italicFont = baseFont.deriveFont(2);
      this.boldItalicFont = baseFont.deriveFont(3);
      this.rootIcon = IconCache.getIcon(decode(""));
      this.expandedIcon = IconCache.getIcon(decode(""));
      this.collapsedIcon = IconCache.getIcon(decode(""));
      this.leafIcon = IconCache.getIcon(decode(""));
      ImageIcon icon = IconCache.getIcon(decode(""));
      this.setLeafIcon(icon);
      this.setOpenIcon(icon);
      this.setClosedIcon(icon);
   }

   public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
      // With the flag false, the labelled breaks end each branch once its icon or font is chosen,
      // so the blocks act as an if/else chain.
      boolean fallThrough = AppContext.debugEnabled;
      super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
      styling: {
         if (value instanceof BaseTreeNode) {
            BaseTreeNode node = (BaseTreeNode)value;
            this.setToolTipText(node.toDisplayString());
            if (node.getAllowsChildren()) {
               folderIcon: {
                  // A node without a parent gets the root icon and skips the expanded/collapsed
                  // choice.
                  if (node.getParent() == null) {
                     this.setIcon(this.rootIcon);
                     if (!fallThrough) {
                        break folderIcon;
                     }
                  }

                  if (expanded) {
                     this.setIcon(this.expandedIcon);
                     if (fallThrough) {
                        this.setIcon(this.collapsedIcon);
                     }
                  } else {
                     this.setIcon(this.collapsedIcon);
                  }
               }

               // Enabled nodes that allow children leave styling here, so the bold-italic line
               // below only reaches disabled ones.
               if (node.isEnabled()) {
                  this.setFont(this.boldFont);
                  if (!fallThrough) {
                     break styling;
                  }
               }

               this.setFont(this.boldItalicFont);
               if (!fallThrough) {
                  break styling;
               }
            }

            // With the flag false, only nodes that do not allow children reach this line.
            this.setIcon(this.leafIcon);
            if (node.isEnabled()) {
               this.setFont(this.defaultFont);
               if (fallThrough) {
                  this.setFont(this.italicFont);
               }
            } else {
               this.setFont(this.italicFont);
            }
         }
      }

      // A row with empty text gets a placeholder from the bundle.
      if (value.toString().equals("")) {
         this.setText(this.bundle.getString(decode("")));
      }

      return this;
   }

   // Recovers an obfuscated literal: each char is XOR-ed with a key cycling over five values.
   private static String decode(String input) {
      // Alternates between an end check and coding one character. checkEnd starts at 1 unless the
      // length is 1. E.g. length 3 runs check, code 0, check, code 1, check, code 2, check, then
      // returns. The key is 96, 78, 53, 127 or 108 for index mod 5.
      char[] chars = input.toCharArray();
      int length = chars.length;
      int index = 0;
      int checkEnd;
      if (length != 1) {
         checkEnd = 1;
      } else {
         checkEnd = 0;
      }

      while(true) {
         if (checkEnd != 0) {
            if (index >= length) {
               return new String(chars);
            }

            checkEnd = 0;
            continue;
         }

         char[] buffer = chars;
         int position = index;

         while(true) {
            char current = buffer[position];
            int key;
            switch(index % 5) {
            case 0:
               key = 96;
               break;
            case 1:
               key = 78;
               break;
            case 2:
               key = 53;
               break;
            case 3:
               key = 127;
               break;
            default:
               key = 108;
            }

            buffer[position] = (char)(current ^ key);
            ++index;
            if (length != 0) {
               checkEnd = 1;
               break;
            }

            buffer = chars;
            position = length;
         }
      }
   }
}
