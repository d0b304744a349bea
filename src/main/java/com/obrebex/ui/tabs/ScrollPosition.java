/*
 * Records a scroll pane's viewport offset under a string key so it can be put back later.
 * savePosition copies the view position into x and y, and restorePosition moves the viewport back
 * there. Both return without effect when the pane has no viewport.
 */
package com.obrebex.ui.tabs;

import java.awt.Point;

import javax.swing.JScrollPane;
import javax.swing.JViewport;

public class ScrollPosition {
    public String key;
    public int x;
    public int y;

    /**
     * Starts at the origin, so restoring a position that was never saved scrolls to the top-left.
     */
    public ScrollPosition() {
        this.key = "";
        this.x = 0;
        this.y = 0;
    }

    public void savePosition(JScrollPane scrollPane) {
        JViewport viewport = scrollPane.getViewport();
        if (viewport == null) return;
        Point pos = viewport.getViewPosition();
        this.x = pos.x;
        this.y = pos.y;
    }

    public void restorePosition(JScrollPane scrollPane) {
        JViewport viewport = scrollPane.getViewport();
        if (viewport == null) return;
        viewport.setViewPosition(new Point(this.x, this.y));
    }
}
