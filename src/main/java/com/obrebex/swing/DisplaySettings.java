package com.obrebex.swing;

/**
 * The editor window's view choices for an open project: the panel mode (1 or 2)
 * and the display size (0 to 2), both set from MainFrame's menus.
 */
public class DisplaySettings {
    public PanelMode panelMode = new PanelMode();
    public int displaySize;

    public static class PanelMode {
        private int mode = 1;

        public int current() {
            return mode;
        }

        public void toggle() {
            mode = 3 - mode;
        }
    }
}
