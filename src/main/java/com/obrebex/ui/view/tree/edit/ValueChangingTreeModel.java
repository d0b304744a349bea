/*
 * DefaultTreeModel whose valueForPathChanged forwards the edited path and value to a
 * TreeValueListener and does not call the superclass. The node is therefore left unchanged, and
 * the listener decides how the edit is stored and reported.
 */
package com.obrebex.ui.view.tree.edit;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class ValueChangingTreeModel extends DefaultTreeModel {
	public ValueChangingTreeModel(TreeValueListener treeValueListener, TreeNode treeNode) {
		super(treeNode);
		this.listener = treeValueListener;
	}

	public void valueForPathChanged(TreePath treePath, Object o) {
		this.listener.onValueChanged(treePath, o);
	}

	private TreeValueListener listener;
}
