/*
 * A tabbed pane that holds three panels, info table, detail table and notices, each built from the
 * same AppContext and titled from the locale's resource bundle. applyChanges sends two codes to
 * the engine state through mainFrame. isAvailable always returns true.
 */
package com.obrebex.f.tabs;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.ui.tabs.BaseTabbedPane;
import com.obrebex.ui.panels.DetailTablePanel;
import com.obrebex.ui.panels.InfoTablePanel;
import com.obrebex.ui.panels.NoticePanel;

import java.util.ResourceBundle;

public class MainTabsPanel extends BaseTabbedPane {
    private ResourceBundle bundle;
    InfoTablePanel infoPanel;
    DetailTablePanel detailPanel;
    NoticePanel noticePanel;

    public MainTabsPanel(AppContext engineHost) {
        super(engineHost, 27);
        // The bundle has to be loaded before the tabs are added because their titles come from it.
        bundle = ResourceBundle.getBundle(decode(""), Application.getStrings().getLocale());
        infoPanel = new InfoTablePanel(engineHost);
        detailPanel = new DetailTablePanel(engineHost);
        noticePanel = new NoticePanel(engineHost);
        addTab(bundle.getString(decode("")), infoPanel);
        addTab(bundle.getString(decode("")), detailPanel);
        addTab(bundle.getString(decode("")), noticePanel);
    }

    public boolean isAvailable() {
        return true;
    }

    @Override
    public void applyChanges() {
        // Codes 2699 and 2999 go to engineState.dispatch in this order, each with a decoded string
        // argument.
        mainFrame.engineState.dispatch(2699, decode(""));
        mainFrame.engineState.dispatch(2999, decode(""));
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(String encoded) {
        // Each character is XORed with 69, 48, 16, 16 or 74, picked by its index mod 5, e.g. index
        // 8 uses 16.
        char[] chars = encoded.toCharArray();
        int i = 0;
        if (i < chars.length) do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 16;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars);
    }
}
