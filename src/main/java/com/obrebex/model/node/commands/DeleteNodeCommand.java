/*
 * Detaches a node through removeSelf, and undoes that by inserting it back into the same parent at
 * the same index.
 */
package com.obrebex.model.node.commands;

import com.obrebex.engine.AppContext;
import com.obrebex.model.node.edit.EditAction;
import com.obrebex.node.TreeItem;

/**
 * Deletes a removable node; undo puts it back at its place.
 */
public class DeleteNodeCommand implements EditAction {

    private TreeItem node;
    private TreeItem parent;
    private int index;

    public DeleteNodeCommand(AppContext context, TreeItem node) {
        this.node = node;
    }

    public TreeItem apply() {
        // Parent and index are captured before removeSelf runs; the node must have a parent, or
        // getIndex is called on null.
        parent = (TreeItem) node.getParent();
        index = parent.getIndex(node);
        return node.removeSelf();
    }

    public TreeItem revert() {
        parent.insertChild(node, index);
        return node;
    }

    public String getDescription() {
        return node.getTitle();
    }
}
