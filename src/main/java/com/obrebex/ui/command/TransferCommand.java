/*
 * An undoable history entry that sets a node's active flag and locale strings and, for a Section2,
 * also its visible and enabled fields. apply saves the current values into the old fields before
 * writing the new ones, and revert writes those saved values back, so revert restores something
 * meaningful only after an apply. Both return the node so the caller can select it.
 */
package com.obrebex.ui.command;

import com.obrebex.document.history.HistoryEntry;
import com.obrebex.engine.AppContext;
import com.obrebex.locale.StringConfig;
import com.obrebex.ui.BaseNode;
import com.obrebex.ui.Item;
import com.obrebex.ui.Section2;

/**
 * Applies the properties dialog of a chapter or an item: its names and flags.
 */
public class TransferCommand implements HistoryEntry {

    private BaseNode node;
    private boolean copy;
    private StringConfig names;
    private boolean looping;
    private boolean second;
    private boolean oldCopy;
    private StringConfig oldNames;
    private boolean oldLooping;
    private boolean oldSecond;

    /**
     * Section form: looping and second become the section's visible and enabled values.
     */
    public TransferCommand(AppContext context, Section2 section, boolean copy, StringConfig names, boolean looping, boolean second) {
        this.node = section;
        this.copy = copy;
        this.names = names;
        this.looping = looping;
        this.second = second;
    }

    /**
     * Item form: looping and second stay false, and apply only uses them for a Section2.
     */
    public TransferCommand(AppContext context, Item item, boolean copy, StringConfig names) {
        this.node = item;
        this.copy = copy;
        this.names = names;
    }

    public BaseNode apply() {
        // Old values are captured on every apply, so a redo after a revert records the state
        // revert just restored.
        oldCopy = node.isActive();
        oldNames = node.getLocale();
        node.setActive(copy);
        node.setLocale(names);
        if (node instanceof Section2) {
            Section2 section = (Section2) node;
            oldLooping = section.visible;
            oldSecond = section.enabled;
            section.visible = looping;
            section.enabled = second;
        }
        return node;
    }

    public BaseNode revert() {
        node.setActive(oldCopy);
        node.setLocale(oldNames);
        if (node instanceof Section2) {
            ((Section2) node).visible = oldLooping;
            ((Section2) node).enabled = oldSecond;
        }
        return node;
    }

    /**
     * Read when asked, so the history shows the node's current label.
     */
    public String getName() {
        return node.getLabel();
    }
}
