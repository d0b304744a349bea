/*
 * Records where the dragged node sat, hands it to the drop target through setOwner, and on undo
 * reinserts it at the recorded index. apply must run before revert, because revert relies on
 * oldIndex and oldParent.
 */
package com.obrebex.model.commands;

import com.obrebex.document.history.HistoryEntry;
import com.obrebex.engine.AppContext;
import com.obrebex.ui.BaseNode;
import com.obrebex.ui.Item;
import com.obrebex.ui.Section2;

/**
 * Moves a dragged chapter or item to the node it was dropped on; undo puts it back.
 */
public class DragNodeCommand implements HistoryEntry {

    private BaseNode source;
    private BaseNode target;
    private Section2 oldParent;
    private int oldIndex;

    public DragNodeCommand(AppContext context, BaseNode source, BaseNode target) {
        this.source = source;
        this.target = target;
    }

    public BaseNode apply() {
        oldIndex = source.getIndex2();
        if (source instanceof Item) {
            // Only Item sources record a parent; revert reads oldParent only when the source is
            // not a Section2.
            oldParent = ((Item) source).getParentNode();
        }
        target.setOwner(source);
        return source;
    }

    public BaseNode revert() {
        source.getOwner();
        if (source instanceof Section2) {
            source.insertEntry((Section2) source, oldIndex);
        } else {
            oldParent.insertItem((Item) source, oldIndex);
        }
        return source;
    }

    public String getName() {
        return source.getLabel();
    }
}
