/*
 * Holds the root and listeners that every tree table model shares, and derives leaf status and
 * child position from the child count and child lookup a subclass supplies. Editing, path value
 * changes and the tree hookup do nothing here unless a subclass overrides them.
 */
package com.obrebex.ui.view.tree.table;

import javax.swing.JTree;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/** Base of the tree table models: the root, the listeners and the structure-change event. */
public abstract class TreeModelBase implements TreeView {

    private Object root;
    private EventListenerList listeners = new EventListenerList();

    public TreeModelBase(Object root) {
        this.root = root;
    }

    public Object getRoot() {
        return root;
    }

    /**
     * Leaf status follows the child count alone, so a node with zero children is drawn as a leaf.
     */
    public boolean isLeaf(Object node) {
        return getChildCount(node) == 0;
    }

    /**
     * Linear scan that compares children with equals and returns -1 when the child is not under
     * the parent, as the TreeModel contract expects.
     */
    public int getIndexOfChild(Object parent, Object child) {
        for (int i = 0; i < getChildCount(parent); i++) {
            if (getChild(parent, i).equals(child)) {
                return i;
            }
        }
        return -1;
    }

    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    public boolean isCellEditable(Object node, int column) {
        return false;
    }

    public void setValueAt(Object value, Object node, int column) {
    }

    public void setTree(JTree tree) {
    }

    public void addTreeModelListener(TreeModelListener l) {
        listeners.add(TreeModelListener.class, l);
    }

    public void removeTreeModelListener(TreeModelListener l) {
        listeners.remove(TreeModelListener.class, l);
    }

    protected void fireTreeStructureChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
        TreeModelEvent event = new TreeModelEvent(source, path, childIndices, children);
        Object[] list = listeners.getListenerList();
        // The listener list stores pairs of class and listener, so the loop steps by two from the
        // last pair down and notifies the newest listener first.
        for (int i = list.length - 2; i >= 0; i -= 2) {
            if (list[i] == TreeModelListener.class) {
                ((TreeModelListener) list[i + 1]).treeStructureChanged(event);
            }
        }
    }
}
