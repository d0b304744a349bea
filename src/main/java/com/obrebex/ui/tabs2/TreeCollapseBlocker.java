/*
 * Tree will-expand listener that lets every expansion through and vetoes every collapse by
 * throwing ExpandVetoException, so opened nodes stay open.
 */
package com.obrebex.ui.tabs2;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;

class TreeCollapseBlocker implements TreeWillExpandListener {

    private final TreeTabbedPanel treeTabbedPanel;

    TreeCollapseBlocker(TreeTabbedPanel treeTabbedPanel) throws ExpandVetoException {
        this.treeTabbedPanel = treeTabbedPanel;
    }
    
    @Override
    public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {}

    /**
     * Throwing here cancels the collapse before the tree changes.
     */
    @Override
    public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
        throw new ExpandVetoException(event);
    }
}
