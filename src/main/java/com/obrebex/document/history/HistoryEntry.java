package com.obrebex.document.history;

import com.obrebex.ui.BaseNode;

/**
 * An undoable edit of the document outline, kept on the undo and redo stacks of
 * {@link com.obrebex.ui.XmlDocument}. Both directions return the node to select afterwards.
 */
public interface HistoryEntry {

    BaseNode apply();

    BaseNode revert();

    String getName();
}
