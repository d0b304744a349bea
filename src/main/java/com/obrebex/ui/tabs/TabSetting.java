/*
 * Persisted record of which page a tabbed pane last showed, keyed by the pane's tab key as a
 * string; it defaults to an empty key and index 0.
 */
package com.obrebex.ui.tabs;

public class TabSetting {
    public String tabKey;
    public int selectedIndex;

    public TabSetting() {
        this.tabKey = "";
        this.selectedIndex = 0;
    }
}
