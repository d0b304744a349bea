/*
 * Takes a chapter or item out through getOwner and, on undo, reinserts it at the index recorded
 * just before.
 */
package com.obrebex.model.commands;

import com.obrebex.document.history.HistoryEntry;
import com.obrebex.engine.AppContext;
import com.obrebex.ui.BaseNode;
import com.obrebex.ui.Item;
import com.obrebex.ui.Section2;

/**
 * Deletes a chapter or an item; undo puts it back at its place.
 */
public class VersionDeleteAction implements HistoryEntry {

    private BaseNode node;
    private int index;

    public VersionDeleteAction(AppContext context, BaseNode node) {
        this.node = node;
    }

    public BaseNode apply() {
        // The index is read before getOwner runs; revert reinserts the node at exactly this index.
        index = node.getIndex2();
        return node.getOwner();
    }

    public BaseNode revert() {
        if (node instanceof Section2) {
            node.insertEntry((Section2) node, index);
        } else {
            // Any node that is not a Section2 is cast to Item here.
            node.insertItem((Item) node, index);
        }
        return node;
    }

    public String getName() {
        return node.getLabel();
    }
}
