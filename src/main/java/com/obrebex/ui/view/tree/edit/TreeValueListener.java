/*
 * Callback that receives a tree path and the new value an edit produced for it.
 */
package com.obrebex.ui.view.tree.edit;

import javax.swing.tree.TreePath;

public abstract interface TreeValueListener {

	public abstract void onValueChanged(TreePath path, Object value);
}
