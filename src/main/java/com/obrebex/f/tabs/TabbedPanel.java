/*
 * Holds two tabs, a TrackSlotPanel and a DualListPanel, both built on mainFrame with titles from a
 * localized bundle. applyChanges does nothing, and canSwitch always allows leaving the panel.
 */
package com.obrebex.f.tabs;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.ui.tabs.BaseTabbedPane;
import com.obrebex.f.e.tables.DualListPanel;
import com.obrebex.f.e.tables.TrackSlotPanel;

import java.util.ResourceBundle;

public class TabbedPanel extends BaseTabbedPane {

    private TrackSlotPanel firstTab;
    private DualListPanel secondTab;

    /**
     * The field initializer runs before the constructor body, so the bundle is ready when
     * buildTabs reads the titles.
     */
    ResourceBundle bundle = ResourceBundle.getBundle(
            decode(""),
            Application.getStrings().getLocale()
    );

    public TabbedPanel(AppContext appContext) {
        super(appContext, 48);
        buildTabs();
    }

    private void buildTabs() {
        // Tab order follows the addTab calls: track slots first, dual lists second.
        firstTab = new TrackSlotPanel(mainFrame);
        secondTab = new DualListPanel(mainFrame);
        addTab(bundle.getString(decode("")), firstTab);
        addTab(bundle.getString(decode("")), secondTab);
    }

    @Override
    public void applyChanges() {
    }

    /**
     * Always returns true, so this panel never blocks switching away.
     */
    public boolean canSwitch() {
        return true;
    }

    // XOR-decodes an obfuscated string literal with a five-value key
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        int length = chars.length;
        int index = 0;
        int pending;
        if (length == 1) {
            pending = 0;
        } else {
            pending = 1;
        }
        // Empty input returns at once, because the pending check sees index 0 equal to length 0.
        while (true) {
            if (pending != 0) {
                if (index >= length) {
                    return new String(chars);
                }
                pending = 0;
                continue;
            }
            char[] buffer = chars;
            int pos = index;
            while (true) {
                char current = buffer[pos];
                int key;
                switch (index % 5) {
                    case 0:
                        key = 2;
                        break;
                    case 1:
                        key = 84;
                        break;
                    case 2:
                        key = 14;
                        break;
                    case 3:
                        key = 7;
                        break;
                    default:
                        key = 48;
                        break;
                }
                buffer[pos] = (char) (current ^ key);
                index++;
                if (length != 0) {
                    pending = 1;
                    break;
                }
                buffer = chars;
                pos = length;
            }
        }
    }
}
