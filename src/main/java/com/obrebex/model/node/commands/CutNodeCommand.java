/*
 * Creates one empty node of the selected node's type on the first apply, and reinserts the same
 * object on redo; undo removes it from the parent chosen then.
 */
package com.obrebex.model.node.commands;

import com.obrebex.engine.AppContext;
import com.obrebex.locale.StringConfig;
import com.obrebex.model.node.edit.EditAction;
import com.obrebex.node.TreeItem;
import com.obrebex.node.VolumeNode;

/**
 * Inserts a new leaf: at the end of the selected group, or at the place of the selected leaf.
 */
public class CutNodeCommand implements EditAction {

    private AppContext context;
    private TreeItem node;
    private TreeItem parent;
    private VolumeNode created;
    private int index;

    public CutNodeCommand(AppContext context, TreeItem node) {
        this.context = context;
        this.node = node;
    }

    public TreeItem apply() {
        if (created == null) {
            // A selected leaf gets the new node just before it in its own parent; a selected group
            // gets it appended, so a group with 4 children receives it at index 4.
            if (node.isLeaf()) {
                parent = (TreeItem) node.getParent();
                index = parent.getIndex(node);
            } else {
                parent = node;
                index = node.getChildCount();
            }
            created = new VolumeNode(context, new StringConfig(), node.type);
        }
        parent.insertChild(created, index);
        return created;
    }

    public TreeItem revert() {
        parent.removeChild(created);
        return node;
    }

    public String getDescription() {
        return node.getTitle();
    }
}
