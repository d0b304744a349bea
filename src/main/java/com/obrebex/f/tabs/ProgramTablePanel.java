/*
 * Shows the padStore table of data.effects in a single tab. One StatsCellRenderer draws both the
 * main grid and a two-column row header built from padStore.getDisplayRows(). applyChanges records
 * a history entry, dispatches engine code 3899 and refreshes the table, while apply only
 * dispatches. The scroll position is saved to and restored from mainFrame.data under one decoded
 * key.
 */
package com.obrebex.f.tabs;

import com.obrebex.Application;
import com.obrebex.b.stats.StatsCellRenderer;
import com.obrebex.engine.AppContext;
import com.obrebex.swing.SwingUtils;
import com.obrebex.swing.table.TypedTableModel;
import com.obrebex.ui.tabs.BaseTabbedPane;
import com.obrebex.ui.tabs.ScrollPosition;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.TableColumn;

public class ProgramTablePanel extends BaseTabbedPane {
    
    /**
     * Shared by the main table and the row header, so both render from the same padStore.
     */
    private StatsCellRenderer renderer;
    private JTable table;
    private JScrollPane scrollPane;
    /**
     * The renderer key is cached on first use, and here it is always String.class.
     */
    static Class cellClass;

    /**
     * Initialized before the constructor body runs, so buildLayout can read it.
     */
    private ResourceBundle bundle = ResourceBundle.getBundle(
                    decode(""),
            Application.getStrings().getLocale()
    );

    public ProgramTablePanel(AppContext appContext) {
        super(appContext, 45);
        // The renderer must exist before buildLayout installs it.
        renderer = new StatsCellRenderer(appContext.data.effects.padStore);
        buildLayout();
    }

    private void buildLayout() {
        table = SwingUtils.createTable(true);
        table.setModel(mainFrame.data.effects.padStore);
        
        table.setDefaultRenderer(cellClass == null ? (cellClass = String.class) : cellClass, renderer);
        // Each column gets width 130 and a fresh editor from SwingUtils.createCellEditor. If
        // AppContext.debugEnabled is set, the method returns after the first column, before the
        // scroll pane and tab are made.
        for (int col = 0; col < table.getColumnCount(); col++) {
            TableColumn column = table.getColumnModel().getColumn(col);
            column.setPreferredWidth(130);
            column.setCellEditor(SwingUtils.createCellEditor());
            if (AppContext.debugEnabled) {
                return;
            }
        }
        
        scrollPane = new JScrollPane(table);
        // The row header sits beside the main table in the same scroll pane.
        scrollPane.setRowHeader(createRowHeader());

        scrollPane.setCorner(
                JScrollPane.UPPER_LEFT_CORNER,
                SwingUtils.createLabel(bundle.getString(decode("")))
        );

        scrollPane.setCorner(
                JScrollPane.LOWER_LEFT_CORNER,
                SwingUtils.createEmptyLabel()
        );
        
        addTab(bundle.getString(decode("")), scrollPane);
    }
    
    private JViewport createRowHeader() {
        String[] columnNames = new String[]{bundle.getString(decode("")), bundle.getString(decode(""))};
        Class[] columnClasses = new Class[]{
                cellClass == null ? (cellClass = String.class) : cellClass,
                cellClass == null ? (cellClass = String.class) : cellClass
        };
        
        JViewport rowHeader = new JViewport();
        // The row-header rows come from padStore.getDisplayRows() and have two String-typed
        // columns.
        TypedTableModel summaryTableModel = new TypedTableModel(mainFrame.data.effects.padStore.getDisplayRows(), columnNames);
        summaryTableModel.setColumnClasses(columnClasses);
        JTable summaryTable = new JTable(summaryTableModel);
        summaryTable.setDefaultRenderer(cellClass == null ? (cellClass = String.class) : cellClass, renderer);
        // Copies the main table's row height so header rows line up with data rows; this needs
        // table to be built already.
        summaryTable.setRowHeight(table.getRowHeight());
        summaryTable.setGridColor(Color.black);
        summaryTable.setIntercellSpacing(new Dimension(1, 1));

        summaryTable.setAutoscrolls(false);
        summaryTable.getColumnModel().getColumn(0).setPreferredWidth(250);
        summaryTable.getColumnModel().getColumn(1).setPreferredWidth(20);
        rowHeader.setView(summaryTable);
        // A width of 270 equals the two column widths, 250 + 20.
        rowHeader.setPreferredSize(new Dimension(270, rowHeader.getPreferredSize().height));
        return rowHeader;
    }
    
    /**
     * Dispatches code 3899 with a decoded argument, without recording history or refreshing the
     * table.
     */
    public void apply() {
        mainFrame.engineState.dispatch(3899, decode(""));
    }
    
    public void applyChanges() {
        // The history entry comes first, then the dispatch, then fireTableDataChanged, so both
        // tables redraw from padStore.
        mainFrame.eventBus.history.add(decode(""));
        mainFrame.engineState.dispatch(3899, decode(""));
        mainFrame.data.effects.padStore.fireTableDataChanged();
    }

    @Override
    public void onSaveState() {
        // Creates and registers the entry on the first save; later saves overwrite it.
        ScrollPosition scrollPosition = mainFrame.data.findItem(decode(""));
        if (scrollPosition == null) {
            scrollPosition = new ScrollPosition();
            scrollPosition.key = decode("");
            mainFrame.data.addItem(scrollPosition);
        }

        scrollPosition.savePosition(scrollPane);
    }

    @Override
    public void onLoadState() {
        // Nothing is restored until a save has created the entry.
        ScrollPosition scrollPosition = mainFrame.data.findItem(decode(""));

        if (scrollPosition != null) {
            scrollPosition.restorePosition(scrollPane);
        }
    }

    /**
     * Wraps a missing class in NoClassDefFoundError with the original cause, then rethrows any
     * throwable through sneakyThrow as unchecked.
     */
    static Class loadClass(String name) {
        try {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException ex) {
                throw new NoClassDefFoundError().initCause(ex);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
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
                // The key by position mod 5 is 15, 2, 48, 8, 75. Index 6 gives 6 % 5 = 1 and key
                // 2.
                switch (index % 5) {
                    case 0:
                        key = 15;
                        break;
                    case 1:
                        key = 2;
                        break;
                    case 2:
                        key = 48;
                        break;
                    case 3:
                        key = 8;
                        break;
                    default:
                        key = 75;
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

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable leaves unchanged and the
        // declared RuntimeException return is never reached.
        throw (T) thrown;
    }

}
