/*
 * Shifts a node by calling start or stop on it, and undoes the shift by calling the other one.
 */
package com.obrebex.model.commands;

import com.obrebex.document.history.HistoryEntry;
import com.obrebex.engine.AppContext;
import com.obrebex.ui.BaseNode;

/**
 * Moves a chapter or an item one place up (direction 1) or down (direction 2).
 */
public class VersionMoveAction implements HistoryEntry {

    private BaseNode node;
    private int direction;

    public VersionMoveAction(AppContext context, BaseNode node, int direction) {
        this.node = node;
        this.direction = direction;
    }

    public BaseNode apply() {
        // Only direction 1 counts as up; 2 or any other value takes the down path, so for
        // direction 2, apply calls stop and revert calls start.
        move(direction == 1);
        return node;
    }

    public BaseNode revert() {
        move(direction != 1);
        return node;
    }

    private void move(boolean up) {
        if (up) {
            node.start();
        } else {
            node.stop();
        }
    }

    public String getName() {
        return node.getLabel();
    }
}
