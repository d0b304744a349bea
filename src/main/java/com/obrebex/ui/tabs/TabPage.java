/*
 * Declares the life-cycle of a tab page: loading, resetting, saving, reporting unsaved changes and
 * closing, plus the Swing component that displays it.
 */
package com.obrebex.ui.tabs;

import javax.swing.JComponent;

public interface TabPage {

    void load();
    void reset();
    JComponent getComponent();
    void save();
    boolean isModified();
    void close();
}
