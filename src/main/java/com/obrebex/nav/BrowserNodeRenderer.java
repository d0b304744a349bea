/*
 * Draws browser tree rows: BrowserNode rows get one of four icons chosen by the node's position,
 * other rows keep one default icon for open and closed, and the tree's row height is kept no
 * larger than the rendered cell.
 */
package com.obrebex.nav;

import com.obrebex.tools.IconCache;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.MutableTreeNode;

public class BrowserNodeRenderer extends DefaultTreeCellRenderer {
   /**
    * Indexed by BrowserNode.getPosition, so positions must stay within 0 to 3.
    */
   private ImageIcon[] icons = new ImageIcon[4];
   private ImageIcon defaultIcon;

   public BrowserNodeRenderer() {
      this.defaultIcon = IconCache.getIcon(decryptString(""));
      this.icons[0] = IconCache.getIcon(decryptString(""));
      this.icons[1] = IconCache.getIcon(decryptString(""));
      this.icons[2] = IconCache.getIcon(decryptString(""));
      this.icons[3] = IconCache.getIcon(decryptString(""));
      // Non-leaf rows such as the category parents use this single icon whether open or closed.
      this.setClosedIcon(this.defaultIcon);
      this.setOpenIcon(this.defaultIcon);
   }

   public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
      super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
      // Every value is cast to MutableTreeNode, so the tree model must supply only such nodes.
      MutableTreeNode treeNode = (MutableTreeNode)value;
      if (treeNode instanceof BrowserNode) {
         BrowserNode node = (BrowserNode)treeNode;
         this.setIcon(this.icons[node.getPosition()]);
      }

      // A row height of zero or less means variable heights and is replaced by this cell's
      // preferred height. The next check only ever lowers it, so after cells of 20 and 18 pixels
      // the tree ends at 18.
      if (tree.getRowHeight() <= 0) {
         tree.setRowHeight((int)this.getPreferredSize().getHeight());
      }

      if ((int)this.getPreferredSize().getHeight() < tree.getRowHeight()) {
         tree.setRowHeight((int)this.getPreferredSize().getHeight());
      }

      return this;
   }

   // Decodes an XOR-obfuscated string literal.
   private static String decryptString(String text) {
      char[] chars = text.toCharArray();
      int length = chars.length;
      int pos = 0;
      boolean checkEnd = length != 1;

      while(true) {
         if (checkEnd) {
            if (pos >= length) {
               return new String(chars);
            }

            checkEnd = false;
         } else {
            int key;
            switch(pos % 5) {
            case 0:
               key = 38;
               break;
            case 1:
               key = 64;
               break;
            case 2:
               key = 23;
               break;
            case 3:
               key = 46;
               break;
            default:
               key = 3;
            }

            chars[pos] = (char)(chars[pos] ^ key);
            pos++;
            checkEnd = true;
         }
      }
   }
}
