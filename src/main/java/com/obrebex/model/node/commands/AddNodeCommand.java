/*
 * Creates one empty group on the first apply and reinserts that same object on every redo, so undo
 * and redo keep one node.
 */
package com.obrebex.model.node.commands;

import com.obrebex.engine.AppContext;
import com.obrebex.locale.StringConfig;
import com.obrebex.model.node.edit.EditAction;
import com.obrebex.node.TreeItem;
import com.obrebex.node.VolumeNode;

/**
 * Inserts a new group at the place of the selected group (or of the group of the selected leaf).
 */
public class AddNodeCommand implements EditAction {

    private AppContext context;
    private TreeItem node;
    private TreeItem parent;
    private VolumeNode created;
    private int index;

    public AddNodeCommand(AppContext context, TreeItem node) {
        this.context = context;
        this.node = node;
    }

    public TreeItem apply() {
        if (created == null) {
            TreeItem place = node;
            // A leaf whose parent is not the root is replaced by that parent, so the new group
            // lands beside it; a leaf directly under the root stays the place.
            if (node.isLeaf() && node.getParent().getParent() != null) {
                place = (TreeItem) node.getParent();
            }
            parent = (TreeItem) place.getParent();
            // Inserting at the place's own index puts the new group before it, so a place at index
            // 2 moves to 3.
            index = parent.getIndex(place);
            created = new VolumeNode(context, new StringConfig(), place.type);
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
