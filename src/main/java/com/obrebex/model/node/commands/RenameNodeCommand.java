/*
 * Wraps a node title change as an undoable edit. apply saves the current title before overwriting
 * it, revert puts that saved title back, and both return the node.
 */
package com.obrebex.model.node.commands;

import com.obrebex.engine.AppContext;
import com.obrebex.model.node.edit.EditAction;
import com.obrebex.node.TreeItem;

/**
 * Renames a node in the current language.
 */
public class RenameNodeCommand implements EditAction {

    private TreeItem node;
    private String name;
    private String oldName;

    public RenameNodeCommand(AppContext context, TreeItem node, String name) {
        this.node = node;
        this.name = name;
    }

    public TreeItem apply() {
        oldName = node.getTitle();
        node.setTitle(name);
        return node;
    }

    public TreeItem revert() {
        node.setTitle(oldName);
        return node;
    }

    /**
     * Reads the node's current title, so this is the new name after apply and the old one after
     * revert.
     */
    public String getDescription() {
        return node.getTitle();
    }
}
