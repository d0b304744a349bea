/*
 * Contract for tree nodes that take part in dragging and dropping.
 */
package com.obrebex.ui.view.tree.dnd;

public abstract interface DragNode {
	public abstract boolean isDraggable();

	public abstract boolean canDropOn(DragNode target);
}
