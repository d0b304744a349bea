/*
 * Stores a new name under the key given by the project file's name, and restores the earlier names
 * on undo.
 */
package com.obrebex.model.commands;

import com.obrebex.document.history.HistoryEntry;
import com.obrebex.engine.AppContext;
import com.obrebex.locale.StringConfig;
import com.obrebex.ui.BaseNode;

/**
 * Renames a chapter or an item of the document in the current language.
 */
public class RenameNodeCommand implements HistoryEntry {

    private AppContext context;
    private BaseNode node;
    private String name;
    private StringConfig oldNames;

    public RenameNodeCommand(AppContext context, BaseNode node, String name) {
        this.context = context;
        this.node = node;
        this.name = name;
    }

    public BaseNode apply() {
        // The copy is taken before the change, so revert puts back the full earlier set of
        // translations; a redo after undo takes a fresh copy.
        oldNames = node.getLocale().copy();
        node.putTranslation(context.data.projectFile.getName(), name);
        return node;
    }

    public BaseNode revert() {
        node.setLocale(oldNames);
        return node;
    }

    public String getName() {
        return node.getLabel();
    }
}
