/*
 * Represents one leaf entry of the options browser tree. Each node carries a numeric kind that
 * createPage maps to a settings or table page, a label shown through toString, and a position the
 * renderer uses to pick its icon. It implements MutableTreeNode but never has children, so the
 * hierarchy above it comes from the model and from the parentNode passed at construction. Before a
 * page is built, an unloaded node is first handed to the model's showItem.
 */
package com.obrebex.nav;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.ui.tabs.BaseTabbedPane;
import com.obrebex.gui.actions.KeyPage;
import com.obrebex.gui.actions.TextStylePanel;
import com.obrebex.gui.dialog2.ProgramTabs;
import com.obrebex.ui.settings.DateTab;
import com.obrebex.ui.settings.GeneralTab;
import com.obrebex.ui.settings.MixerPage;
import com.obrebex.ui.settings.SettingsTab;
import com.obrebex.gui.tables.DetailTablePanel;
import com.obrebex.gui.tables.DetailTablePanel2;
import com.obrebex.gui.tables.TabbedTablePanel;
import com.obrebex.f.tabs.MixerTabsPanel;
import com.obrebex.f.tabs.ProgramTablePanel;
import com.obrebex.f.tabs.ProgramTabsPanel;
import com.obrebex.f.tabs.SoundTabsPanel;
import com.obrebex.f.tabs.TabbedPanel;
import com.obrebex.f.tabs.TableTabsPanel;
import com.obrebex.ui.tabs2.InfoPanel;
import com.obrebex.ui.tabs2.ItemTablePanel;
import com.obrebex.ui.tabs2.MainTabsPanel;
import com.obrebex.ui.tabs2.TableTabPanel;
import com.obrebex.ui.tabs2.TreeTabbedPanel;

import java.net.URL;
import java.util.Enumeration;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public class BrowserNode implements MutableTreeNode {
   protected AppContext context;
   protected OptionsTreeModel model;
   /**
    * Set only through setParent and returned by getParent; it is separate from parentNode, which
    * the constructor fills and which removeFromParent and BrowserTree.selectNode rely on.
    */
   private MutableTreeNode parent = null;
   private String label;
   /**
    * Returned by getPosition; BrowserNodeRenderer uses it to index its four-icon array, so values
    * outside 0 to 3 make rendering throw.
    */
   private int index = -1;
   /**
    * Chooses the page in createPage and becomes the model's selected id when BrowserTree selects
    * this node.
    */
   private int kind;
   protected int cachedRow = -1;
   private boolean loaded = false;
   private boolean expanded = false;
   private MutableTreeNode parentNode;
   /**
    * The sibling links are only stored and returned here; nothing in this class keeps them
    * consistent.
    */
   private BrowserNode prevSibling = null;
   private BrowserNode nextSibling = null;
   /**
    * Filled with BrowserNode.class the first time getResourceUrl runs, then reused.
    */
   static Class resourceClass;
   /**
    * When nonzero, BrowserTree's constructor flips AppContext.debugEnabled and expandAll stops
    * after the first row.
    */
   public static int sentinel;

   public int getKind() {
      return this.kind;
   }

   public BrowserNode(AppContext context, OptionsTreeModel model, MutableTreeNode parentNode, int kind, String label, int index) {
      this.context = context;
      this.model = model;
      this.parentNode = parentNode;
      this.kind = kind;
      this.label = label;
      this.index = index;
   }

   public URL getResourceUrl() {
      String name = Application.getStrings().getString(decryptString(""));
      try {
         // The name is built as prefix, kind plus one, localized name, suffix, so kind 4
         // contributes 5. Any exception is printed to stderr and yields null, and getResource
         // itself returns null when nothing matches.
         return (resourceClass == null ? (resourceClass = BrowserNode.class) : resourceClass).getClassLoader()
               .getResource(new StringBuffer().append(decryptString(""))
               .append(this.getKind() + 1).append("").append(name).append(decryptString("")).toString());
      } catch (Exception e) {
         e.printStackTrace(System.err);
         return null;
      }
   }

   public BaseTabbedPane createPage() {
      // An unloaded node goes to the model first, so whatever showItem prepares is in place before
      // the page constructor runs.
      if (!this.isLoaded()) {
         this.model.showItem(this);
      }

      // Kinds 0 to 22 each map to one page class. Any other kind, including the 100-based kinds of
      // ItemNode, reaches default and returns null, which is why ItemNode overrides this method.
      switch(this.getKind()) {
      case 0:
         return new SettingsTab(this.context);
      case 1:
         return new KeyPage(this.context);
      case 2:
         return new GeneralTab(this.context);
      case 3:
         return new DateTab(this.context);
      case 4:
         return new MixerPage(this.context);
      case 5:
         return new MixerTabsPanel(this.context);
      case 6:
         return new ProgramTabsPanel(this.context);
      case 7:
         return new SoundTabsPanel(this.context);
      case 8:
         return new TableTabsPanel(this.context);
      case 9:
         return new InfoPanel(this.context);
      case 10:
         return new MainTabsPanel(this.context);
      case 11:
         return new TableTabPanel(this.context);
      case 12:
         return new DetailTablePanel(this.context);
      case 13:
         return new ProgramTablePanel(this.context);
      case 14:
         return new com.obrebex.gui.tables.TableTabPanel(this.context);
      case 15:
         return new TabbedTablePanel(this.context);
      case 16:
         return new DetailTablePanel2(this.context);
      case 17:
         return new TextStylePanel(this.context);
      case 18:
         return new ProgramTabs(this.context);
      case 19:
         return new ItemTablePanel(this.context);
      case 20:
         return new com.obrebex.f.tabs.MainTabsPanel(this.context);
      case 21:
         return new TabbedPanel(this.context);
      case 22:
         return new TreeTabbedPanel(this.context);
      default:
         return null;
      }
   }

   public String toString() {
      return this.label;
   }

   public int getPosition() {
      return this.index;
   }

   public boolean isLoaded() {
      return this.loaded;
   }

   public void setLoaded(boolean loaded) {
      this.loaded = loaded;
   }

   public boolean isExpanded() {
      return this.expanded;
   }

   public void setExpanded(boolean expanded) {
      this.expanded = expanded;
   }

   public MutableTreeNode getParentNode() {
      return this.parentNode;
   }

   public BrowserNode getPrevSibling() {
      return this.prevSibling;
   }

   public void setPrevSibling(BrowserNode prevSibling) {
      this.prevSibling = prevSibling;
   }

   public BrowserNode getNextSibling() {
      return this.nextSibling;
   }

   public void setNextSibling(BrowserNode nextSibling) {
      this.nextSibling = nextSibling;
   }

   /**
    * Child changes are ignored because this node is always a leaf.
    */
   public void insert(MutableTreeNode node, int childIndex) {
   }

   public void remove(int childIndex) {
   }

   public void remove(MutableTreeNode node) {
   }

   public void setUserObject(Object object) {
   }

   /**
    * Goes through parentNode rather than parent, so it works even if setParent was never called; a
    * null parentNode from the constructor makes it throw NullPointerException.
    */
   public void removeFromParent() {
      this.parentNode.remove(this);
   }

   public void setParent(MutableTreeNode parent) {
      this.parent = parent;
   }

   /**
    * These answers are fixed: no children, index 0 for any node, no children allowed, always a
    * leaf and a null enumeration.
    */
   public TreeNode getChildAt(int childIndex) {
      return null;
   }

   public int getChildCount() {
      return 0;
   }

   public TreeNode getParent() {
      return this.parent;
   }

   public int getIndex(TreeNode node) {
      return 0;
   }

   public boolean getAllowsChildren() {
      return false;
   }

   public boolean isLeaf() {
      return true;
   }

   public Enumeration children() {
      return null;
   }

   static Class loadClass(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         // A missing class surfaces as NoClassDefFoundError, with the ClassNotFoundException
         // attached as its cause.
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
   }

   // Decodes an XOR-obfuscated string literal.
   private static String decryptString(String text) {
      char[] chars = text.toCharArray();
      int length = chars.length;
      int pos = 0;
      // The loop alternates an end check with one character transform. For a one-character input
      // checkEnd starts false, so that character is transformed before the first check, while a
      // zero-length input returns at once.
      boolean checkEnd = length != 1;

      while(true) {
         if (checkEnd) {
            if (pos >= length) {
               return new String(chars);
            }

            checkEnd = false;
         } else {
            int key;
            // The key cycles with position modulo 5; position 7 gives 7 % 5 = 2 and key 14.
            // Because XOR is its own inverse, applying the routine again restores the input.
            switch(pos % 5) {
            case 0:
               key = 47;
               break;
            case 1:
               key = 45;
               break;
            case 2:
               key = 14;
               break;
            case 3:
               key = 112;
               break;
            default:
               key = 46;
            }

            chars[pos] = (char)(chars[pos] ^ key);
            pos++;
            checkEnd = true;
         }
      }
   }
}
