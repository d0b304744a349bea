/*
 * Builds a tab that shows the effects key store in a fixed-layout table, with a second table in
 * the scroll pane's row header listing the store's row data beside it. Both tables share one
 * ColorizedCellRenderer and the same row height, so header rows line up with body rows. The
 * constructor builds everything once. onSaveState and onLoadState store and restore the scroll
 * position through a ScrollPosition item kept in the application data under a fixed key.
 */
package com.obrebex.gui.tables;

import com.obrebex.Application;
import com.obrebex.table.ColorizedCellRenderer;
import com.obrebex.swing.table.TypedTableModel;
import com.obrebex.swing.SwingUtils;
import com.obrebex.ui.tabs.ScrollPosition;
import com.obrebex.ui.tabs.BaseTabbedPane;
import com.obrebex.engine.AppContext;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

public class DetailTablePanel extends BaseTabbedPane {
    
    /**
     * Initialized before the constructor body runs, so buildTable and createRowHeader can read
     * labels from it; the locale comes from the application's string set.
     */
    ResourceBundle bundle = ResourceBundle.getBundle(decodeString(""), Application.getStrings().getLocale());
    private JTable table;
    private ColorizedCellRenderer cellRenderer;
    
    private JScrollPane scrollPane;

	public DetailTablePanel(AppContext program) {
        super(program, 54);
        // The renderer must exist before buildTable, which installs it on both tables.
        cellRenderer = new ColorizedCellRenderer(program.data.effects.keyStore);
        buildTable();
	}

    private void buildTable() {
        // When suppressEvents is set, buildTable returns at the first column, before the scroll
        // pane and the tab are created.
        boolean s = TabbedTablePanel.suppressEvents;
        table = new JTable(mainFrame.data.effects.keyStore);
        table.getTableHeader().setReorderingAllowed(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // String.class is cached in the static rendererClass on first use; String cells are drawn
        // through the colorizing renderer.
        table.setDefaultRenderer(
                rendererClass == null
                ? (rendererClass = String.class)
                : rendererClass,
                cellRenderer);
        table.setGridColor(Color.black);
        table.setIntercellSpacing(new Dimension(1, 1));
        table.setRowHeight(SwingUtils.getRowHeight());
        for (int column = 0; column < table.getColumnCount(); ++column) {
            TableColumn tableColumn = table.getColumnModel().getColumn(column);
            if (s) {
                return;
            }
            // Even columns get 150 pixels and odd columns 70, so column 0 is 150, column 1 is 70
            // and column 2 is 150 again.
            if (column % 2 != 0) {
                tableColumn.setPreferredWidth(70);
                if (s) {
                    tableColumn.setPreferredWidth(150);
                }
            } else {
                tableColumn.setPreferredWidth(150);
            }
            
            
        }
        scrollPane = new JScrollPane(table);
        // As the scroll pane's row header, the viewport scrolls vertically with the table, so
        // header rows stay beside the matching body rows.
        scrollPane.setRowHeader(createRowHeader());
        // The corner components fill the gaps left of the column header and below the row header.
        scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, SwingUtils.createLabel(bundle.getString(decodeString(""))));
        scrollPane.setCorner(JScrollPane.LOWER_LEFT_CORNER, SwingUtils.createEmptyLabel());
        this.addTab(bundle.getString(decodeString("")), scrollPane);
    }
    
    private JViewport createRowHeader() {
        String[] columnNames = new String[] {
            bundle.getString(decodeString("")),
            bundle.getString(decodeString(""))
        };
        Class[] columnClasses = new Class[] {
            rendererClass == null
            ? (rendererClass = String.class)
            : rendererClass,
            rendererClass == null
            ? (rendererClass = String.class)
            : rendererClass
        };
        JViewport rowHeader = new JViewport();
        JTable rowHeaderTable = null;
        // The header table reads the key store's row data under two bundle column names, with both
        // columns typed as String so the shared renderer applies.
        TypedTableModel ttModel =
                new TypedTableModel(mainFrame.data.effects.keyStore.getRowData(),
                columnNames);
        ttModel.setColumnClasses(columnClasses);
        rowHeaderTable = new JTable(ttModel);
        rowHeaderTable.setDefaultRenderer(
                rendererClass == null
                ? (rendererClass = String.class)
                : rendererClass,
                cellRenderer);
        // Uses the main table's row height so each header row sits next to its body row.
        rowHeaderTable.setRowHeight(table.getRowHeight());
        rowHeaderTable.setGridColor(Color.black);
        rowHeaderTable.setIntercellSpacing(new Dimension(1, 1));
        rowHeaderTable.setAutoscrolls(false);
        rowHeaderTable.getColumnModel().getColumn(0).setPreferredWidth(240);
        rowHeaderTable.getColumnModel().getColumn(1).setPreferredWidth(20);
        rowHeader.setView(rowHeaderTable);
        // Width 260 is the sum of the two header column widths, 240 + 20; the height comes from
        // the viewport's own preferred size.
        Dimension size = new Dimension(260, (int) rowHeader.getPreferredSize().height);
        rowHeader.setPreferredSize(size);
        return rowHeader;
    }

    /**
     * Left empty: applying changes does nothing in this tab.
     */
    @Override
    public void applyChanges() {

    }

    @Override
    public void onSaveState() {
        String label = decodeString("");
        // The item is created and added only on the first save; later saves overwrite the same
        // item's position.
        ScrollPosition state = mainFrame.data.findItem(label);
        if (state == null) {
            state = new ScrollPosition();
            state.key = decodeString("");
            mainFrame.data.addItem(state);
        }
        state.savePosition(scrollPane);
    }
    
    @Override
    public void onLoadState() {
        String label = decodeString("");
        // Nothing is restored until a save has stored an item under this key.
        ScrollPosition state = mainFrame.data.findItem(label);
        if (state != null) {
            state.restorePosition(scrollPane);
        }
    }

    // Cached class of the renderers and row header columns, looked up by name
    static Class rendererClass;
    
    /**
     * Wraps the checked ClassNotFoundException in a NoClassDefFoundError that keeps it as the
     * cause.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Reverses the XOR scrambling of the string constants
    private static String decodeString(final String s) {
        final char[] charArray = s.toCharArray();
        final int len = charArray.length;
        int i = 0;
        if (i < len) do {
            int key;
            // Example: the character at position 8 uses key slot 8 % 5 = 3, i.e. 38.
            switch (i % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 91;
                    break;
            }
            charArray[i] ^= key;
            ++i;
        } while (i < len);
        return new String(charArray);
    }
	
}
