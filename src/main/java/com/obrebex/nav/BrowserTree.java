/*
 * Shows the options model as an always-expanded tree with a hidden root, where the user picks a
 * single leaf. Picking a leaf sets the model's selected id to the node's kind and asks the host to
 * reload its view; picking a non-leaf snaps the selection back to the path last set by selectNode.
 * The tree listens to its model and re-expands every row after any change, and it registers with
 * the context's engine state, whose setValue call also re-expands. The ignoreSelection flag keeps
 * the tree's own selection changes from re-entering valueChanged.
 */
package com.obrebex.nav;

import com.obrebex.engine.AppContext;
import com.obrebex.e.menu.ShiftTarget;

import java.awt.Insets;

import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class BrowserTree extends JTree implements ShiftTarget, TreeModelListener, TreeSelectionListener {
   private AppContext project;
   private OptionsTreeModel model;
   /**
    * Updated only by selectNode, so a rejected non-leaf click returns to the last programmatic
    * selection, not to the last leaf the user clicked.
    */
   private TreePath selectedPath = null;
   private boolean ignoreSelection = false;
   /**
    * Returned by getValues alongside the fixed count 510 from getCount.
    */
   private int[] rowRange = new int[]{0, 499};

   public BrowserTree(AppContext project, OptionsTreeModel model) {
      super(model);
      int flag = BrowserNode.sentinel;
      this.project = project;
      this.model = model;
      this.setCellRenderer(new BrowserNodeRenderer());
      this.setBorder(new EmptyBorder(new Insets(6, 6, 6, 6)));
      this.putClientProperty(decryptString(""), decryptString(""));
      // Nodes can never be collapsed.
      this.addTreeWillExpandListener(new TreeWillExpandListener() {
         public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
         }

         // JTree cancels the collapse when this veto is thrown, so the rows opened by expandAll
         // stay open.
         public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
            throw new ExpandVetoException(event);
         }
      });
      this.setRootVisible(false);
      this.setEditable(false);
      // Mode 1 is TreeSelectionModel.SINGLE_TREE_SELECTION, so getLastSelectedPathComponent is the
      // only selected node.
      this.getSelectionModel().setSelectionMode(1);
      this.getSelectionModel().addTreeSelectionListener(this);
      model.addTreeModelListener(this);
      project.engineState.add(this);
      if (flag != 0) {
         AppContext.debugEnabled = !AppContext.debugEnabled;
      }

   }

   /**
    * Swaps in the new model and listens to it, then expands every row so the new structure shows
    * fully open.
    */
   public void setBrowserModel(OptionsTreeModel model) {
      super.setModel(model);
      this.model = model;
      model.addTreeModelListener(this);
      this.expandAll();
   }

   public void valueChanged(TreeSelectionEvent event) {
      if (!this.ignoreSelection) {
         TreeNode selected = (TreeNode)this.getLastSelectedPathComponent();
         // Any leaf is assumed to be a BrowserNode; another leaf type fails the cast.
         if (selected != null && selected.isLeaf()) {
            // The flag is raised so that selection events fired during the model update and view
            // reload are skipped.
            this.ignoreSelection = true;
            BrowserNode node = (BrowserNode)selected;
            this.model.setSelectedId(node.getKind());
            this.project.getHost().reloadView();
            this.ignoreSelection = false;
         } else {
            this.ignoreSelection = true;
            // Restoring the stored path fires another selection event, which the raised flag makes
            // this method ignore.
            this.setSelectionPath(this.selectedPath);
            this.ignoreSelection = false;
         }
      }
   }

   public void selectNode(BrowserNode node) {
      this.ignoreSelection = true;
      // The path assumes the node sits exactly two levels below the root, under its parentNode.
      TreeNode[] nodes = new TreeNode[]{(TreeNode)this.getModel().getRoot(), node.getParentNode(), node};
      TreePath path = new TreePath(nodes);
      this.selectedPath = path;
      // makeVisible opens the ancestors and scrollPathToVisible brings the row into view before it
      // is selected.
      this.makeVisible(path);
      this.scrollPathToVisible(path);
      this.setSelectionPath(path);
      this.ignoreSelection = false;
   }

   public int[] getValues() {
      return this.rowRange;
   }

   public int getCount() {
      return 510;
   }

   /**
    * Both arguments are ignored; any call just re-expands.
    */
   public void setValue(int value, Object source) {
      this.expandAll();
   }

   private void expandAll() {
      int row = 0;

      // getRowCount is read on every pass, so rows added by expanding an earlier row are expanded
      // too; with two collapsed categories of three leaves each, expanding row 0 raises the count
      // from 2 to 5 and the loop continues.
      while(row < this.getRowCount()) {
         this.expandRow(row);
         ++row;
         if (BrowserNode.sentinel != 0) {
            break;
         }
      }
   }

   /**
    * Every kind of model change leads to a full re-expansion.
    */
   public void treeNodesChanged(TreeModelEvent event) {
      this.expandAll();
   }

   public void treeNodesInserted(TreeModelEvent event) {
      this.expandAll();
   }

   public void treeNodesRemoved(TreeModelEvent event) {
      this.expandAll();
   }

   public void treeStructureChanged(TreeModelEvent event) {
      this.expandAll();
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
            // The key cycles with position modulo 5, as in the other decoders of this package, but
            // with its own five values.
            switch(pos % 5) {
            case 0:
               key = 120;
               break;
            case 1:
               key = 67;
               break;
            case 2:
               key = 110;
               break;
            case 3:
               key = 51;
               break;
            default:
               key = 45;
            }

            chars[pos] = (char)(chars[pos] ^ key);
            pos++;
            checkEnd = true;
         }
      }
   }
}
