package com.obrebex.model.commands;

import com.obrebex.document.history.HistoryEntry;
import com.obrebex.engine.AppContext;
import com.obrebex.ui.BaseNode;
import com.obrebex.ui.Section2;

/**
 * Inserts a new chapter from the template at the place of the selected chapter (or of the
 * chapter of the selected item).
 */
public class CutNodeCommand implements HistoryEntry {

    private BaseNode node;
    private Section2 section;
    private int index;

    public CutNodeCommand(AppContext context, BaseNode node) {
        this.node = node;
    }

    public BaseNode apply() {
        if (section == null) {
            section = node.getEntry();
        } else {
            section.insertEntry(section, index);
        }
        return section;
    }

    public BaseNode revert() {
        if (section != null) {
            index = section.getIndex2();
            section.getOwner();
        }
        return node;
    }

    public String getName() {
        return node.getLabel();
    }
}
