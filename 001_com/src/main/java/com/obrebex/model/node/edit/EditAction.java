package com.obrebex.model.node.edit;

import com.obrebex.node.TreeItem;

/**
 * An undoable change of the node tree, run by UndoableTreeDocument.execute.
 */
public interface EditAction {

	TreeItem apply();

	TreeItem revert();

	String getDescription();
}
