/*
 * Contract for one reversible change to the node tree. perform applies the change and revert
 * undoes it, and each returns a node chosen by the edit. getDescription gives text describing the
 * edit.
 */
package com.obrebex.undo;

import com.obrebex.sequencer.automation.BaseTreeNode;

public interface UndoableEdit {

    BaseTreeNode perform();
    BaseTreeNode revert();
    String getDescription();
    
}
