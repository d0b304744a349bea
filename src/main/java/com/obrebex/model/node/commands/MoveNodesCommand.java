/*
 * Reparents a node under the drop target and, on undo, returns it to its recorded parent and
 * index.
 */
package com.obrebex.model.node.commands;

import com.obrebex.engine.AppContext;
import com.obrebex.model.node.edit.EditAction;
import com.obrebex.node.TreeItem;

/**
 * Moves a dragged node to the node it was dropped on; undo puts it back.
 */
public class MoveNodesCommand implements EditAction {

    private TreeItem node;
    private TreeItem target;
    private TreeItem oldParent;
    private int oldIndex;

    public MoveNodesCommand(AppContext context, TreeItem node, TreeItem target) {
        this.node = node;
        this.target = target;
    }

    public TreeItem apply() {
        // The old place is recorded again on each apply, so a redo after undo captures the current
        // spot.
        oldParent = (TreeItem) node.getParent();
        oldIndex = oldParent.getIndex(node);
        target.reparent(node);
        return node;
    }

    public TreeItem revert() {
        ((TreeItem) node.getParent()).removeChild(node);
        oldParent.insertChild(node, oldIndex);
        return node;
    }

    public String getDescription() {
        return node.getTitle();
    }
}
