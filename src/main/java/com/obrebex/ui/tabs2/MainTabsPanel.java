/*
 * Groups two editors for the same context into tabs, a text table first and an item editor second,
 * with titles from a resource bundle. Applying changes refreshes the text table before notifying
 * the engine state, while saving state stores only the item editor's layout. Both methods rely on
 * the constructor having created the two tabs.
 */
package com.obrebex.ui.tabs2;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.ui.tabs.BaseTabbedPane;
import com.obrebex.gui.finplan.fremdkapital.ItemEditorPane;
import com.obrebex.gui.finplan.fremdkapital.TextTablePanel;

import java.util.ResourceBundle;

@SuppressWarnings("serial")
public class MainTabsPanel extends BaseTabbedPane {

    private ResourceBundle labels = ResourceBundle.getBundle(decode(""), Application.getStrings().getLocale());
    private TextTablePanel firstTab;
    private ItemEditorPane secondTab;

    public MainTabsPanel(final AppContext context) {
        super(context, 0x24);
        firstTab = new TextTablePanel(context);
        addTab(labels.getString(decode("")), firstTab);
        secondTab = new ItemEditorPane(context);
        addTab(labels.getString(decode("")), secondTab);
    }

    public void applyChanges() {
        firstTab.refresh();
        // The dispatch comes after the refresh, so the text table is already updated when the
        // engine state is notified.
        mainFrame.engineState.dispatch(
                2999, 
                decode(""));
    }

    public void onSaveState() {
        secondTab.saveLayout();
    }

    // XOR-decodes an obfuscated string literal with a five-value repeating key.
    private static String decode(final String param) {
        final char[] charArray = param.toCharArray();
        final int length = charArray.length;
        int i = 0;
        if (i < length) do {
            int key;
            // For example index 4 gives key 75, and index 5 wraps back to key 49.
            switch (i % 5) {
                case 0: {
                    key = 49;
                    break;
                }
                case 1: {
                    key = 64;
                    break;
                }
                case 2: {
                    key = 17;
                    break;
                }
                case 3: {
                    key = 22;
                    break;
                }
                default: {
                    key = 75;
                    break;
                }
            }
            charArray[i] = (char)(charArray[i] ^ key);
            i++;
        } while (i < length);
        return new String(charArray);
    }
}
