/*
 * Common base for settings tabs. It stores the application context and a numeric key, sets the
 * title font and opacity, and requires subclasses to provide applyChanges, which apply delegates
 * to. saveTabState and loadTabState keep the selected page index in a TabSetting record, found in
 * or added to the context's data under the key converted to a string. Subclasses can hook
 * onSaveState and onLoadState, which run after the index is stored or restored.
 */
package com.obrebex.ui.tabs;

import com.obrebex.engine.AppContext;
import com.obrebex.swing.Fonts;

import javax.swing.JTabbedPane;

public abstract class BaseTabbedPane extends JTabbedPane {
    /**
     * Keys passed by subclasses to the constructor; for example GeneralTab uses 6 and DateTab 9,
     * which become the TabSetting keys "6" and "9".
     */
    public static final int TAB_VALUE_3 = 3;
    public static final int TAB_VALUE_6 = 6;
    public static final int TAB_VALUE_9 = 9;
    public static final int TAB_VALUE_12 = 12;
    public static final int TAB_VALUE_15 = 15;
    public static final int TAB_VALUE_18 = 18;
    public static final int TAB_VALUE_21 = 21;
    public static final int TAB_VALUE_24 = 24;
    public static final int TAB_VALUE_27 = 27;
    public static final int TAB_VALUE_30 = 30;
    public static final int TAB_VALUE_33 = 33;
    public static final int TAB_VALUE_36 = 36;
    public static final int TAB_VALUE_39 = 39;
    public static final int TAB_VALUE_42 = 42;
    public static final int TAB_VALUE_45 = 45;
    public static final int TAB_VALUE_48 = 48;
    public static final int TAB_VALUE_51 = 51;
    public static final int TAB_VALUE_54 = 54;
    public static final int TAB_VALUE_57 = 57;
    public static final int TAB_VALUE_60 = 60;
    public static final int TAB_VALUE_63 = 63;
    public static final int TAB_VALUE_66 = 66;
    public static final int TAB_VALUE_69 = 69;
    public static final int TAB_VALUE_100 = 100;
    /**
     * Context shared with subclasses, which reach the data model and the engine through it.
     */
    protected AppContext mainFrame;
    private int tabKey;
    public static boolean syncToggle = false;

    public BaseTabbedPane(AppContext mainFrame, int tabKey) {
        this.mainFrame = mainFrame;
        this.tabKey = tabKey;
        setFont(Fonts.titleFont);
        setOpaque(true);
    }

    public abstract void applyChanges();

    /**
     * Public entry point; subclasses put their work in applyChanges.
     */
    public void apply() {
        applyChanges();
    }

    /**
     * Because this method is final, subclasses add save behaviour through onSaveState rather than
     * by overriding it.
     */
    public final void saveTabState() {
        boolean zSync = syncToggle;
        TabSetting ts = mainFrame.data.findTrack(tabKey + "");
        // A new record is created and added only when none exists yet for this key.
        if (ts == null) {
            ts = new TabSetting();
            ts.tabKey = tabKey + "";
            mainFrame.data.addTrack(ts);
        }
        // getSelectedIndex returns -1 when the pane has no tabs, and that value is stored as is.
        ts.selectedIndex = getSelectedIndex();
        onSaveState();
        if (zSync) {
            AppContext.debugEnabled = !AppContext.debugEnabled;
        }
    }

    public final void loadTabState() {
        boolean zSync = syncToggle;
        TabSetting ts = mainFrame.data.findTrack(tabKey + "");
        if (ts != null) {
            // The saved index is applied only if it is below the current tab count, so a record
            // saved when the pane had more tabs does not throw. A stored -1 passes this check, and
            // setSelectedIndex(-1) clears the selection.
            if (ts.selectedIndex < getTabCount()) {
                setSelectedIndex(ts.selectedIndex);
            }
        }
        // onLoadState runs even when no record exists, so overrides must handle the first load.
        onLoadState();
        if (AppContext.debugEnabled) {
            syncToggle = !zSync;
        }
    }

    public void onSaveState() {
    }

    public void onLoadState() {
    }
}
