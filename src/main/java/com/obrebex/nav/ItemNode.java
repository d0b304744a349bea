/*
 * Puts one Section2 item into the browser tree as a node whose page is an ImageTabPanel for that
 * item. Its kind is 100 plus the item's index, which keeps it clear of the 0 to 22 page kinds of
 * BrowserNode and is the id BrowserTree passes to the model on selection. Position 2 gives it the
 * third renderer icon.
 */
package com.obrebex.nav;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.ui.Section2;
import com.obrebex.tools.TextUtil;
import com.obrebex.ui.tabs.BaseTabbedPane;
import com.obrebex.gui.actions.ImageTabPanel;

import java.net.URL;

import javax.swing.tree.MutableTreeNode;

public class ItemNode extends BrowserNode {
   private Section2 item;
   static Class resourceClass2;

   public Section2 getItem() {
      return this.item;
   }

   public ItemNode(AppContext context, OptionsTreeModel model, MutableTreeNode parentNode, Section2 item) {
      // Item index 3 gives kind 103; the label joins the item title with the abbreviated item
      // label.
      super(context, model, parentNode, 100 + item.getIndex2(), item.getTitle() + TextUtil.abbreviate(item.getLabel()), 2);
      this.item = item;
      // Item nodes start marked as expanded.
      this.setExpanded(true);
   }

   public URL getResourceUrl() {
      // Unlike the base class, the resource name has no kind number: prefix, localized name,
      // suffix; any exception is printed and yields null.
      String name = Application.getStrings().getString(decryptString2(""));
      try {
         return (resourceClass2 == null ? (resourceClass2 = ItemNode.class) : resourceClass2).getClassLoader()
               .getResource(new StringBuffer()
               .append(decryptString2("")).append(name)
               .append(decryptString2("")).toString());
      } catch (Exception e) {
         e.printStackTrace(System.err);
         return null;
      }
   }

   public BaseTabbedPane createPage() {
      // As in BrowserNode, an unloaded node goes to the model's showItem before its page is built.
      if (!this.isLoaded()) {
         this.model.showItem(this);
      }

      return new ImageTabPanel(this.context, this.item);
   }

   static Class loadClass2(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         // A ClassNotFoundException becomes the cause of the thrown NoClassDefFoundError.
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
   }

   // Decodes an XOR-obfuscated string literal.
   private static String decryptString2(String text) {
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
            // Each character is XORed with a key chosen by position modulo 5, so position 6 uses
            // key 111.
            switch(pos % 5) {
            case 0:
               key = 126;
               break;
            case 1:
               key = 111;
               break;
            case 2:
               key = 90;
               break;
            case 3:
               key = 26;
               break;
            default:
               key = 43;
            }

            chars[pos] = (char)(chars[pos] ^ key);
            pos++;
            checkEnd = true;
         }
      }
   }
}
