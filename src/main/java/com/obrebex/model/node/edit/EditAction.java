package com.obrebex.model.node.edit;

import com.obrebex.node.TreeItem;

/**
 * An undoable edit of a node tree, kept on the undo and redo stacks of
 * {@link com.obrebex.node.UndoableTreeDocument}. Both directions return the node to select afterwards.
 */
public interface EditAction {

    TreeItem apply();

    TreeItem revert();

    String getDescription();
}
