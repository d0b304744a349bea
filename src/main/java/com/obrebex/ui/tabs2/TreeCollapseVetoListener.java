/*
 * Tree will-expand listener that accepts every expansion and rejects every collapse, keeping
 * opened nodes of the owner's tree open.
 */
package com.obrebex.ui.tabs2;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;

class TreeCollapseVetoListener implements TreeWillExpandListener {

	private final TreeTabbedPanel owner;

	TreeCollapseVetoListener(TreeTabbedPanel owner) throws ExpandVetoException {
		this.owner = owner;
	}
	
	@Override
	public void treeWillExpand(TreeExpansionEvent treeExpansionEvent) throws ExpandVetoException {}

	/**
	 * The thrown veto stops the collapse before the tree changes.
	 */
	@Override
	public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
		throw new ExpandVetoException(event);
	}
}
