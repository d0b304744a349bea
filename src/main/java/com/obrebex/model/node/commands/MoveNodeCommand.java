/*
 * Moves a node within its current parent by calling moveUp or moveDown there; undo calls the
 * opposite one.
 */
package com.obrebex.model.node.commands;

import com.obrebex.engine.AppContext;
import com.obrebex.model.node.edit.EditAction;
import com.obrebex.node.TreeItem;

/**
 * Moves a node one place up (direction 1) or down (direction 2) among its siblings.
 */
public class MoveNodeCommand implements EditAction {

    private TreeItem node;
    private int direction;

    public MoveNodeCommand(AppContext context, TreeItem node, int direction) {
        this.node = node;
        this.direction = direction;
    }

    public TreeItem apply() {
        // Direction 1 moves up and every other value moves down, so reverting direction 2 calls
        // moveUp.
        move(direction == 1);
        return node;
    }

    public TreeItem revert() {
        move(direction != 1);
        return node;
    }

    private void move(boolean up) {
        // The parent is looked up on each call rather than stored.
        TreeItem parent = (TreeItem) node.getParent();
        if (up) {
            parent.moveUp(node);
        } else {
            parent.moveDown(node);
        }
    }

    public String getDescription() {
        return node.getTitle();
    }
}
