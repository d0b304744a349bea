/*
 * Shows track-store tables in up to three tabs: a main columned table over the left track store,
 * with an optional offset view over the right track store before it and another after it.
 * mainFrame's position and size decide which side tabs exist, and a nonzero engine-store selection
 * doubles their row figures. onSaveState detaches the offset models and stores each built pane's
 * scroll position in mainFrame.data by key. onLoadState restores those positions into the panes
 * that were built.
 */
package com.obrebex.f.tabs;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.table.model.OffsetTableModel;
import com.obrebex.ui.tabs.ScrollPosition;

import java.util.ResourceBundle;

import javax.swing.JScrollPane;

public class SoundTabsPanel extends AbstractTablePanel {
    private JScrollPane scrollPane1;
    private OffsetTableModel ob;
    private JScrollPane scrollPane2;
    private OffsetTableModel ob1;
    private JScrollPane scrollPane3;

    public SoundTabsPanel(AppContext engineHost) {
        super(engineHost, 63);
        // Set before buildTabs, since buildTabs reads the side-tab titles from the inherited
        // bundle field.
        bundle = ResourceBundle.getBundle(decode(""), Application.getStrings().getLocale());
        // The right store is rebuilt, then the left, both before any model or pane is created over
        // them.
        engineHost.data.effects.rightTrackStore.rebuild();
        engineHost.data.effects.leftTrackStore.rebuild();
        buildTabs();
    }

    private void buildTabs() {
        scrollPane1 = createColumnedScrollPane(
                mainFrame.data.effects.leftTrackStore,
                mainFrame.data.effects.leftTrackStore,
                mainFrame.data.effects.leftTrackStore);

        String title;

        // mult becomes 2 for a nonzero engine-store selection. For example, position 1, size 1 and
        // mult 2 give ob the arguments 0 and 2, and ob1 the arguments 4 and 2.
        int mult = 1;
        if (mainFrame.data.effects.engineStore.getSelectedIndex() != 0) {
            mult = 2;
        }

        // ob and scrollPane2 are created only when the position is nonzero. Otherwise they stay
        // null, and the save and load methods skip them.
        if (mainFrame.getPosition() != 0) {
            ob =  new OffsetTableModel(
                    mainFrame.data.effects.rightTrackStore,
                    mainFrame.data.effects.rightTrackStore,
                    0,
                    mainFrame.getPosition() * mult);

            scrollPane2 = createScrollPane(ob, 0, mainFrame.data.effects.rightTrackStore);

            // A position greater than 1 takes the first bundle key; any other nonzero position
            // takes the second.
            title = mainFrame.getPosition() > 1 ? this.bundle.getString(decode("")) : this.bundle.getString(decode(""));
            addTab(title, scrollPane2);
        }

        // The main tab follows the optional leading tab, so its index is 1 or 0. Its title comes
        // from longTitles indexed by getClock.
        title = mainFrame.data.tempo.longTitles[mainFrame.getClock()];
        addTab(title, scrollPane1);

        // Built only for a positive size; its scroll pane receives position + 1, where the leading
        // pane receives 0.
        if (mainFrame.getSize() > 0) {
            ob1 = new OffsetTableModel(
                    mainFrame.data.effects.rightTrackStore,
                    mainFrame.data.effects.rightTrackStore,
                    (mainFrame.getPosition() * mult) + mult,
                    mainFrame.getSize() * mult);

            scrollPane3 = createScrollPane(ob1, mainFrame.getPosition() + 1, mainFrame.data.effects.rightTrackStore);

            title = mainFrame.getSize() > 1 ? this.bundle.getString(decode("")) : this.bundle.getString(decode(""));
            addTab(title, scrollPane3);
        }
    }

    @Override
    public void applyChanges() {
        mainFrame.engineState.dispatch(2099, decode(""));
    }

    @Override
    public void onSaveState() {
        // Base-class state is saved first, then both offset models are detached before any scroll
        // position is recorded.
        super.onSaveState();

        ScrollPosition pos;
        if (ob1 != null) {
            ob1.detach();
        }

        if (ob != null) {
            ob.detach();
        }

        if (scrollPane1 != null) {
            // Finds the entry for this pane's key, or creates and registers one, so that each key
            // has a single ScrollPosition that onLoadState can find.
            pos = mainFrame.data.findItem(decode(""));
            if (pos == null) {
                pos = new ScrollPosition();
                pos.key = decode("");
                mainFrame.data.addItem(pos);
            }
            pos.savePosition(scrollPane1);
        }

        if (scrollPane2 != null) {
            pos = mainFrame.data.findItem(decode(""));
            if (pos == null) {
                pos = new ScrollPosition();
                pos.key = decode("");
                mainFrame.data.addItem(pos);
            }
            pos.savePosition(scrollPane2);
        }

        if (scrollPane3 != null) {
            pos = mainFrame.data.findItem(decode(""));
            if (pos == null) {
                pos = new ScrollPosition();
                pos.key = decode("");
                mainFrame.data.addItem(pos);
            }
            pos.savePosition(scrollPane3);
        }
    }

    @Override
    public void onLoadState() {
        super.onLoadState();
        // Each restore needs both a saved entry and a built pane; if either is missing, that pane
        // keeps its current scroll position.
        ScrollPosition pos$ = mainFrame.data.findItem(decode(""));
        if (pos$ != null && scrollPane1 != null) {
            pos$.restorePosition(scrollPane1);
        }

        ScrollPosition pos$s = mainFrame.data.findItem(decode(""));
        if (pos$s != null && scrollPane2 != null) {
            pos$s.restorePosition(scrollPane2);
        }

        ScrollPosition pos$l = mainFrame.data.findItem(decode(""));
        if (pos$l != null && scrollPane3 != null) {
            pos$l.restorePosition(scrollPane3);
        }
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        if (i < chars.length) do {
            int key;
            // The key is chosen by the character index mod 5 and XORed into that character; for
            // example, index 9 gives 9 % 5 = 4, the default branch, and key 75.
            switch (i % 5) {
                case 0:
                    key = 25;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 75;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars);
    }
}
