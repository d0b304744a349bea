package com.obrebex.model.commands;

import com.obrebex.document.history.HistoryEntry;
import com.obrebex.engine.AppContext;
import com.obrebex.ui.BaseNode;
import com.obrebex.ui.Item;

/**
 * Inserts a new item from the template: at the end of the selected chapter, or at the place
 * of the selected item.
 */
public class VersionDuplicateAction implements HistoryEntry {

    private BaseNode node;
    private Item item;
    private int index;

    public VersionDuplicateAction(AppContext context, BaseNode node) {
        this.node = node;
    }

    public BaseNode apply() {
        if (item == null) {
            item = node.getItem();
        } else {
            item.insertItem(item, index);
        }
        return item;
    }

    public BaseNode revert() {
        if (item != null) {
            index = item.getIndex2();
            item.getOwner();
        }
        return node;
    }

    public String getName() {
        return node.getLabel();
    }
}
