/*
 * Shows mixer-store tables in up to three tabs: a main columned table over the left mixer store,
 * with an optional offset view over the right mixer store before it and another after it. Both
 * offset models and their panes are built first, and the tabs are added afterwards. The main table
 * comes from the local createColumnedScrollPane, which installs a DispatchCellRenderer as the
 * default renderer and gives each column a width and an editor. onSaveState and onLoadState save
 * and restore the built panes' scroll positions in mainFrame.data by key, after onSaveState
 * detaches the offset models.
 */
package com.obrebex.f.tabs;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.table.model.CellSource;
import com.obrebex.table.model.LabelSource;
import com.obrebex.table.model.OffsetTableModel;
import com.obrebex.table.renderer.DispatchCellRenderer;
import com.obrebex.swing.SwingUtils;
import com.obrebex.ui.tabs.ScrollPosition;

import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class TableTabsPanel extends AbstractTablePanel {
    private JScrollPane mainScroll;
    private OffsetTableModel ob;
    private JScrollPane scrollPane2;
    private OffsetTableModel ob1;
    private JScrollPane scrollPane3;

    public TableTabsPanel(AppContext engineHost) {
        super(engineHost, 24);
        // Set before buildTabs, which reads the side-tab titles from this inherited bundle field.
        bundle = ResourceBundle.getBundle(decode(""), Application.getStrings().getLocale());
        // Both mixer stores are refreshed before any table model or pane is created over them.
        engineHost.data.effects.rightMixerStore.refresh();
        engineHost.data.effects.leftMixerStore.refresh();
        buildTabs();
    }

    private void buildTabs() {
        mainScroll = createColumnedScrollPane(
                mainFrame.data.effects.leftMixerStore,
                mainFrame.data.effects.leftMixerStore,
                mainFrame.data.effects.leftMixerStore);

        // mult is 2 for a nonzero engine-store selection. For example, position 1, size 1 and mult
        // 1 give ob the arguments 0 and 1, and ob1 the arguments 2 and 1.
        int mult = 1;
        if (mainFrame.data.effects.engineStore.getSelectedIndex() != 0) {
            mult = 2;
        }

        if (mainFrame.getPosition() != 0) {
            ob =  new OffsetTableModel(
                    mainFrame.data.effects.rightMixerStore,
                    mainFrame.data.effects.rightMixerStore,
                    0,
                    mainFrame.getPosition() * mult);

            scrollPane2 = createScrollPane(ob, 0, mainFrame.data.effects.rightMixerStore);
        }

        if (mainFrame.getSize() != 0) {
            ob1 = new OffsetTableModel(
                    mainFrame.data.effects.rightMixerStore,
                    mainFrame.data.effects.rightMixerStore,
                    (mainFrame.getPosition() * mult) + mult,
                    mainFrame.getSize() * mult);

            scrollPane3 = createScrollPane(ob1, mainFrame.getPosition() + 1, mainFrame.data.effects.rightMixerStore);
        }

        String title;

        // Tabs go in the order leading pane, main table, trailing pane, so the main table's tab
        // index is 1 when a leading pane exists and 0 otherwise.
        if (mainFrame.getPosition() != 0) {
            // A position above 1 selects the first bundle key; any other nonzero position selects
            // the second.
            title = mainFrame.getPosition() > 1 ? this.bundle.getString(decode("")) : this.bundle.getString(decode(""));
            addTab(title, scrollPane2);
        }

        title = mainFrame.data.tempo.longTitles[mainFrame.getPosition()];
        addTab(title, mainScroll);

        if (mainFrame.getSize() > 0) {
            title = mainFrame.getSize() > 1 ? this.bundle.getString(decode("")) : this.bundle.getString(decode(""));
            addTab(title, scrollPane3);
        }
    }

    /**
     * Builds a table over model, sets up its column header and installs a cell-source renderer
     * before styling. It then sizes each column and sets its editor, and finally wraps the table
     * with a row header built from labelSource and cellSource. buildTabs passes leftMixerStore for
     * all three parameters.
     */
    protected JScrollPane createColumnedScrollPane(TableModel model, LabelSource labelSource, CellSource cellSource) {
        JCheckBox jcb = new JCheckBox();
        jcb.setHorizontalAlignment(SwingConstants.CENTER);

        JTable tbl = SwingUtils.createTable(true);
        tbl.setModel(model);

        setupColumnHeader(tbl);

        // rclass is set to Object.class on the first call and reused after that. JTable looks up
        // default renderers by column class and then its superclasses, so a renderer registered
        // for Object covers every column that has no more specific renderer.
        tbl.setDefaultRenderer(
                rclass == null ? (rclass = Object.class) : rclass,
                new DispatchCellRenderer(cellSource));

        styleTable(tbl);

        // Each column gets a preferred width of 100 and a fresh editor from SwingUtils. When
        // debugEnabled is set, the loop stops after column 0.
        for (int i = 0; i < tbl.getColumnCount(); i++) {
            TableColumn col = tbl.getColumnModel().getColumn(i);
            col.setPreferredWidth(100);
            col.setCellEditor(SwingUtils.createCellEditor());
            if (AppContext.debugEnabled) break;
        }

        JScrollPane scrollPane = createRowHeaderScrollPane(tbl, labelSource, cellSource);
        return scrollPane;
    }

    @Override
    public void applyChanges() {

    }

    @Override
    public void onSaveState() {
        // Base-class state is saved first, then both offset models are detached, trailing before
        // leading, before any scroll position is written.
        super.onSaveState();

        ScrollPosition pos;
        if (ob1 != null) {
            ob1.detach();
        }

        if (ob != null) {
            ob.detach();
        }

        if (mainScroll != null) {
            // Finds the entry stored under this pane's key, or creates and registers one, so
            // repeated saves update a single ScrollPosition per key.
            pos = mainFrame.data.findItem(decode(""));
            if (pos == null) {
                pos = new ScrollPosition();
                pos.key = decode("");
                mainFrame.data.addItem(pos);
            }
            pos.savePosition(mainScroll);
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
        // A pane is restored only when both its stored entry and the pane itself exist; side panes
        // not built this time are skipped.
        ScrollPosition pos$ = mainFrame.data.findItem(decode(""));
        if (pos$ != null && mainScroll != null) {
            pos$.restorePosition(mainScroll);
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

    static Class loadClass(String paramString)   {
        try   {
            return Class.forName(paramString);
        }   catch   (ClassNotFoundException localClassNotFoundException) {

            throw          (NoClassDefFoundError)
                    new NoClassDefFoundError().initCause(localClassNotFoundException);         }     }

    /**
     * Static, so every instance shares the Object.class value set in createColumnedScrollPane.
     */
    static Class rclass;

    // XOR-decodes an obfuscated string constant
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        if (i < chars.length) do {
            int key;
            // Each character is XORed with the key for its index mod 5; for example, index 3 gives
            // key 116, and index 8 gives 8 % 5 = 3 and the same key 116.
            switch (i % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 113;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars);
    }
}
