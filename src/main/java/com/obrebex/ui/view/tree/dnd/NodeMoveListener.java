/*
 * Callback that performs the move once a drop onto a target node is accepted.
 */
package com.obrebex.ui.view.tree.dnd;

public abstract interface NodeMoveListener {
	public abstract void moveNode(DragNode source, DragNode target);
}
