/*
 * Shows a period-based table split into up to three tabs: the preceding periods' columns, the
 * totals table for the current period, and the following periods' columns. The constructor loads
 * the bundle, prepares periodTable and totalTable, then builds the panes with the inherited
 * factory methods and an overriding createModelPane for the totals. Both slices are
 * OffsetTableModel objects over periodTable, with column figures given in units of n columns per
 * period. onSaveState detaches those models and stores each pane's scroll position under its own
 * key in mainFrame.data, and onLoadState restores them.
 */
package com.obrebex.f.tabs;

import com.obrebex.Application;
import com.obrebex.table.model.CellSource;
import com.obrebex.table.model.LabelSource;
import com.obrebex.table.model.OffsetTableModel;
import com.obrebex.table.renderer.DispatchCellRenderer;
import com.obrebex.engine.AppContext;
import com.obrebex.swing.SwingUtils;
import com.obrebex.ui.tabs.ScrollPosition;

import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class PeriodTablePanel extends AbstractTablePanel2 {

    private OffsetTableModel primaryModel;
    private JScrollPane primaryScroll;
    private OffsetTableModel secondaryModel;
    private JScrollPane secondaryScroll;
    private JScrollPane mainScroll;    
    /**
     * Hides the parent's cellClass, so this class caches its own renderer key, loaded through its
     * own loadClass and decode.
     */
    static Class cellClass;

    public PeriodTablePanel(AppContext appContext) {
        super(appContext, 24);
        // bundle must be set before buildTabs, because wrapInScrollPane and the tab titles read
        // it.
        bundle = ResourceBundle.getBundle(
                decode(""),
                Application.getStrings().getLocale()
        );
        // Both tables are prepared before buildTabs reads them.
        appContext.data.tables.periodTable.prepare();
        appContext.data.tables.totalTable.prepare();
        buildTabs();
    }

    private void buildTabs() {
        // totalTable serves as the model, the label source and the cell source at once.
        mainScroll = createModelPane(mainFrame.data.tables.totalTable, mainFrame.data.tables.totalTable, mainFrame.data.tables.totalTable);
        // n is the number of table columns per period.
        int n = 1;
        if (mainFrame.data.tables.options.getValueMode() != 0) {
            n = 2;
        }
        if (mainFrame.getPrecedingCount() != 0) {
            // The preceding slice is given 0 and precedingCount*n, and header offset 0, so its
            // groups are named from names[0] onward.
            primaryModel = new OffsetTableModel(mainFrame.data.tables.periodTable, mainFrame.data.tables.periodTable, 0, mainFrame.getPrecedingCount() * n);
            primaryScroll = createScrollPane(primaryModel, 0, mainFrame.data.tables.periodTable);
        }
        if (mainFrame.getFollowingCount() != 0) {
            // The following slice is given precedingCount*n + n, which skips the preceding periods
            // and the current period's columns; with 2 preceding periods and n = 2 that is 6.
            // Header offset precedingCount + 1 names its groups from the periods after the current
            // one.
            secondaryModel = new OffsetTableModel(mainFrame.data.tables.periodTable, mainFrame.data.tables.periodTable, mainFrame.getPrecedingCount() * n + n, mainFrame.getFollowingCount() * n);
            secondaryScroll = createScrollPane(secondaryModel, mainFrame.getPrecedingCount() + 1, mainFrame.data.tables.periodTable);
        }
        if (mainFrame.getPrecedingCount() != 0) {
            // Tabs are added left to right: preceding, current, following. The title uses one
            // bundle string for more than one period and another for exactly one.
            addTab(mainFrame.getPrecedingCount() > 1 ? bundle.getString(decode("")) : bundle.getString(decode("")), primaryScroll);
        }
        // The middle tab is labelled with the current period, at index precedingCount.
        addTab(mainFrame.data.zeitraum.labels[mainFrame.getPrecedingCount()], mainScroll);
        if (mainFrame.getFollowingCount() > 0) {
            addTab(mainFrame.getFollowingCount() > 1 ? bundle.getString(decode("")) : bundle.getString(decode("")), secondaryScroll);
        }
    }


    /**
     * Unlike the parent version, every column including column 0 gets width 100 and the shared
     * text editor, and styleTable runs after the renderer is set.
     */
    protected JScrollPane createModelPane(TableModel model,
                                          LabelSource labelSource,
                                          CellSource cellSource) {
        JCheckBox editor_ = new JCheckBox();
        editor_.setHorizontalAlignment(SwingConstants.CENTER);

        JTable table = SwingUtils.createTable(true);
        table.setModel(model);

        setupHeader(table);
        addKeyBinding(table);

        table.setDefaultRenderer(cellClass == null ? (cellClass = loadClass(decode(""))) : cellClass,
                new DispatchCellRenderer(cellSource));

        styleTable(table);

        for (int col = 0; col < table.getColumnCount(); col++) {
            TableColumn column = table.getColumnModel().getColumn(col);
            column.setPreferredWidth(100);
            column.setCellEditor(SwingUtils.getTableCellEditor());
            if (AbstractTablePanel2.debugEnabled) {
                break;
            }
        }

        return wrapInScrollPane(table, labelSource, cellSource);
    }

    @Override
    public void applyChanges() {
    }

    @Override
    public void onSaveState() {

        // The parent call first removes the listener registered in onLoadState.
        super.onSaveState();

        // Only slice models that were actually built are detached.
        if (secondaryModel != null) {
            secondaryModel.detach();
        }
        if (primaryModel != null) {
            primaryModel.detach();
        }

        // Each pane has its own decoded key. The entry is created and registered on the first save
        // and overwritten on later saves.
        if (mainScroll != null) {
            ScrollPosition scrollPosition = mainFrame.data.getScrollPosition(decode(""));

            if (scrollPosition == null) {
                scrollPosition = new ScrollPosition();
                scrollPosition.key = decode("");
                mainFrame.data.addScrollPosition(scrollPosition);
            }

            scrollPosition.savePosition(mainScroll);
        }

        if (primaryScroll != null) {
            ScrollPosition scrollPosition = mainFrame.data.getScrollPosition(decode(""));

            if (scrollPosition == null) {
                scrollPosition = new ScrollPosition();
                scrollPosition.key = decode("");
                mainFrame.data.addScrollPosition(scrollPosition);
            }

            scrollPosition.savePosition(primaryScroll);
        }

        if (secondaryScroll != null) {
            ScrollPosition scrollPosition = mainFrame.data.getScrollPosition(decode(""));

            if (scrollPosition == null) {
                scrollPosition = new ScrollPosition();
                scrollPosition.key = decode("");
                mainFrame.data.addScrollPosition(scrollPosition);
            }

            scrollPosition.savePosition(secondaryScroll);
        }
    }

    @Override
    public void onLoadState() {
        super.onLoadState();

        // A position is restored only when both a stored entry and the matching pane exist, so a
        // pane absent from this layout is skipped.
        ScrollPosition scrollPosition = mainFrame.data.getScrollPosition(decode(""));

        if (scrollPosition != null) {
            if (mainScroll != null) {
                scrollPosition.restorePosition(mainScroll);
            }
        }

        scrollPosition = mainFrame.data.getScrollPosition(decode(""));

        if (scrollPosition != null) {
            if (primaryScroll != null) {
                scrollPosition.restorePosition(primaryScroll);
            }
        }

        scrollPosition = mainFrame.data.getScrollPosition(decode(""));

        if (scrollPosition != null) {
            if (secondaryScroll != null) {
                scrollPosition.restorePosition(secondaryScroll);
            }
        }
    }

    /**
     * Converts a missing class to NoClassDefFoundError in the same way as the parent, for this
     * class's own cellClass.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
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
        // Uses the same XOR walk as the parent with a different key cycle: index 4 gives key 86,
        // and index 5 wraps back to 42.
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
                        key = 42;
                        break;
                    case 1:
                        key = 96;
                        break;
                    case 2:
                        key = 47;
                        break;
                    case 3:
                        key = 29;
                        break;
                    default:
                        key = 86;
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
