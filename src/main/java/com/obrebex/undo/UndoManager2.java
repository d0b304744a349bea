/*
 * Keeps undo and redo history as two stacks of UndoableEdit. doEdit pushes a new edit, clears the
 * redo stack and performs the edit. undo and redo move one edit across the stacks, reverting or
 * re-performing it. The node each method returns is whatever the edit reports.
 */
package com.obrebex.undo;

import com.obrebex.sequencer.automation.BaseTreeNode;

import java.util.Stack;

public class UndoManager2 {
    
    /**
     * Raw Stack; each element is cast to UndoableEdit when popped or peeked.
     */
    private Stack undoStack = new Stack();
    private Stack redoStack = new Stack();
    /**
     * Static, so one count is shared by every manager and read by several edit classes.
     */
    public static int groupDepth;

    public BaseTreeNode doEdit(UndoableEdit edit) {
        undoStack.push(edit);
        // A new edit discards every redoable edit, since the edits are not valid after a different
        // change.
        redoStack.clear();
        return edit.perform();
    }

    public BaseTreeNode undo() {
        // Stack.pop throws EmptyStackException on an empty stack, so callers should check canUndo
        // first.
        UndoableEdit edit = (UndoableEdit) undoStack.pop();
        redoStack.push(edit);
        return edit.revert();
    }
    
    public BaseTreeNode redo() {
        // The same holds here; check canRedo before calling.
        UndoableEdit edit = (UndoableEdit) redoStack.pop();
        undoStack.push(edit);
        return edit.perform();
    }
    
    public String getUndoName() {
        if (undoStack.empty()) {
            // Gives a blank name when there is nothing to undo, rather than null.
            return "";
        }
        else {
            return ((UndoableEdit) undoStack.peek()).getDescription();
        }
    }
    
    public String getRedoName() {
        if (redoStack.empty()) {
            return "";
        }
        else {
            return ((UndoableEdit) redoStack.peek()).getDescription();
        }
    }
    
    public boolean canUndo() {
        return !undoStack.empty();
    }
    
    public boolean canRedo() {
        return !redoStack.empty();
    }
    
}
