/*
 * Builds a four-tab pane: a track settings panel first, then three tree editors, each built on one
 * node and source pair from the engine store (group, sound, program). A change listener calls
 * focusTree on the editor behind the newly selected tab. applyChanges saves the settings panel and
 * then dispatches an engine-state update.
 */
package com.obrebex.f.tabs;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.ui.tabs.BaseTabbedPane;
import com.obrebex.f.e.actions.TrackSettingsPanel;
import com.obrebex.f.e.actions.TreeEditorPanel;

import java.util.ResourceBundle;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MixerTabsPanel extends BaseTabbedPane {
    private ResourceBundle bundle;
    private TrackSettingsPanel firstPanel;
    private TreeEditorPanel ob;
    private TreeEditorPanel ob1;
    private TreeEditorPanel ob2;

    public MixerTabsPanel(AppContext engineHost) {
        super(engineHost, 42);
        // Loaded before buildTabs, because buildTabs reads every tab title from this bundle; the
        // locale comes from the application's string table.
        bundle = ResourceBundle.getBundle(decode(""), Application.getStrings().getLocale());
        buildTabs();
    }

    private void buildTabs() {
        ob = new TreeEditorPanel(
                mainFrame,
                mainFrame.data.effects.engineStore.getGroupNode(),
                mainFrame.data.effects.engineStore.getGroupSource());

        ob1 = new TreeEditorPanel(
                mainFrame,
                mainFrame.data.effects.engineStore.getSoundNode(),
                mainFrame.data.effects.engineStore.getSoundSource());

        ob2 = new TreeEditorPanel(
                mainFrame,
                mainFrame.data.effects.engineStore.getProgramNode(),
                mainFrame.data.effects.engineStore.getProgramSource());

        // Tab indices follow the addTab order below: 0 is firstPanel, and 1, 2 and 3 are ob, ob1
        // and ob2. The three editors are assigned before this listener is registered, so it can
        // reach them as soon as tabs are added.
        addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                boolean bl = AppContext.debugEnabled;
                int selected = getSelectedIndex();
                // With debugEnabled false, only the selected tab's tree gets focusTree. With it
                // true, the cases fall through: index 1 focuses ob, ob1 and ob2 in turn, and index
                // 2 focuses ob1 then ob2. Index 0 and any other value take the default branch and
                // do nothing.
                switch (selected) {
                    case 1:
                        ob.focusTree();
                        if (!bl) return;
                        // fall through when the flag is set
                    case 2:
                        ob1.focusTree();
                        if (!bl) return;
                        // fall through when the flag is set
                    case 3:
                        ob2.focusTree();
                        return;
                    default:
                        return;
                }
            }
        });

        firstPanel = new TrackSettingsPanel(mainFrame);
        addTab(bundle.getString(decode("")), firstPanel);
        addTab(bundle.getString(decode("")), ob);
        addTab(bundle.getString(decode("")), ob1);
        addTab(bundle.getString(decode("")), ob2);
    }

    @Override
    public void applyChanges() {
        // The settings panel is saved before the dispatch, so its values are written by the time
        // the engine-state update runs.
        firstPanel.save();
        String target = decode("");
        mainFrame.engineState.dispatch(1699, target);
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        // The guard keeps a zero-length input from entering the do-while, which would otherwise
        // read chars[0].
        if (i < chars.length) do {
            int key;
            // Each character is XORed with one of five keys picked by its index mod 5, so the keys
            // repeat every five characters; for example, index 7 gives 7 % 5 = 2 and key 103. XOR
            // with the same key twice returns the original character.
            switch (i % 5) {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars);
    }
}
