/*
 * Builds the Swing tables used by the period tab panels. Each factory method puts a model into a
 * gridded JTable, groups its column headers by period, binds Ctrl+A to a cell-editing action,
 * installs a DispatchCellRenderer for the cached cell class, and wraps the table in a scroll pane
 * with a one-column label row header. createScrollPane serves column slices with period-name
 * groups; createModelPane adds a checkbox editor in column 0 and, through setupHeader, sub-period
 * groups plus a totals group. Subclasses must set bundle before calling these methods, because the
 * row header and a corner label read it. onLoadState registers a ModeToolBar listener on mainFrame
 * and onSaveState removes it.
 */
package com.obrebex.f.tabs;

import com.obrebex.table.model.CellSource;
import com.obrebex.table.model.LabelSource;
import com.obrebex.table.model.ModeToolBar;
import com.obrebex.table.model.OffsetTableModel;
import com.obrebex.table.renderer.DispatchCellRenderer;
import com.obrebex.data.table.model.render.RowHeaderRenderer;
import com.obrebex.engine.AppContext;
import com.obrebex.gui.gen.UneditableTableModel;
import com.obrebex.swing.SwingUtils;
import com.obrebex.ui.action.EditCellAction;
import com.obrebex.ui.table.header.ColumnGroup;
import com.obrebex.ui.table.header.GroupedTableHeader;
import com.obrebex.ui.tabs.BaseTabbedPane;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public abstract class AbstractTablePanel2
        extends BaseTabbedPane {

    /**
     * Holds the resource strings for the row-header title and the corner label. It is left null
     * here, so a subclass must set it before it builds any pane.
     */
    protected ResourceBundle bundle;

    private ModeToolBar mouseWheelHandler;

    /**
     * This is the default-renderer key. loadClass loads it on first use, and every table built
     * here then reuses it. PeriodTablePanel declares its own field of the same name, which hides
     * this one.
     */
    static Class cellClass;

    /**
     * When true, the column loops stop after their first pass, so only the first column or header
     * group is configured.
     */
    public static boolean debugEnabled;

    protected AbstractTablePanel2(AppContext appContext, int i) {
        super(appContext, i);
    }

    protected JScrollPane createScrollPane(OffsetTableModel model,
                                           int slotOffset, LabelSource labelSource) {
        JTable table = SwingUtils.createTable(true);

        // The model goes in before initColumnHeaders because the header groups are built from the
        // columns of the table's column model.
        table.setModel(model);
        initColumnHeaders(table, slotOffset);
        addKeyBinding(table);
        // The renderer is keyed by cellClass. The conditional loads the class once and stores it
        // in the static field for later calls.
        table.setDefaultRenderer(cellClass == null ? (cellClass = loadClass(decode(""))) : cellClass,
                new DispatchCellRenderer(model));

        styleTable(table);

        // Every column gets width 100 and the shared editor from SwingUtils, unless debugEnabled
        // stops the loop after column 0.
        for (int col = 0; col < table.getColumnCount(); col++) {
            TableColumn column = table.getColumnModel().getColumn(col);
            column.setPreferredWidth(100);
            column.setCellEditor(SwingUtils.getTableCellEditor());
            if (debugEnabled) {
                break;
            }
        }

        return wrapInScrollPane(table, labelSource, model);
    }

    protected JScrollPane createModelPane(TableModel model,
                                          LabelSource labelSource, CellSource cellSource) {
        // Column 0 of this table is edited with a centred checkbox; the remaining columns use the
        // shared text editor.
        JCheckBox editor_ = new JCheckBox();
        editor_.setHorizontalAlignment(SwingConstants.CENTER);

        JTable table = SwingUtils.createTable(true);
        table.setModel(model);
        styleTable(table);
        setupHeader(table);
        addKeyBinding(table);

        table.setDefaultRenderer(cellClass == null ? (cellClass = loadClass(decode(""))) : cellClass,
                new DispatchCellRenderer(cellSource));

        // Assumes the model has at least one column; getColumn(0) throws otherwise.
        TableColumn column = table.getColumnModel().getColumn(0);
        column.setPreferredWidth(60);
        column.setCellEditor(new DefaultCellEditor(editor_));

        // Starts at 1 because column 0 already has the checkbox editor and width 60.
        for (int col = 1; col < table.getColumnCount(); col++) {
            column = table.getColumnModel().getColumn(col);
            column.setPreferredWidth(100);
            column.setCellEditor(SwingUtils.getTableCellEditor());
            if (debugEnabled) {
                break;
            }
        }

        return wrapInScrollPane(table, labelSource, cellSource);
    }

    protected void styleTable(JTable table) {
        table.setIntercellSpacing(new Dimension(1, 1));
        table.setShowGrid(true);
        // This is a packed 0xRRGGBB value with 0xDD in each channel, giving a light grey grid.
        table.setGridColor(new Color(14540253));
    }

    protected void addKeyBinding(JTable table) {
        // Ctrl+A in the table's focused input map is tied to a decoded action key. The action map
        // below registers EditCellAction under a key decoded from the same literal, and the two
        // keys must match for the stroke to reach the action.
        KeyStroke copyStroke = KeyStroke.getKeyStroke(
                KeyEvent.VK_A, InputEvent.CTRL_MASK);
        table.getInputMap().put(copyStroke, decode(""));
        EditCellAction editCellAction = new EditCellAction(table, SwingUtils.getSharedTextField());
        table.getActionMap().put(decode(""), editCellAction);
    }

    protected JScrollPane wrapInScrollPane(JTable table,
                                           LabelSource source,
                                           CellSource source1) {

        // Init jscrollpane
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.getViewport().setBackground(Color.white);
        // The row header is a separate one-column table of labels from source. The scroll pane
        // shows it beside the main table and scrolls the two together vertically.
        scrollPane.setRowHeader(createSummaryViewport(source.getLabels(), source1));
        // The corner keys come from decoded strings. The first corner shows a bundle title and the
        // second shows an empty label.
        scrollPane.setCorner(
                decode(""),
                SwingUtils.createLabel(bundle.getString(decode("")))
        );
        scrollPane.setCorner(
                decode(""),
                SwingUtils.createEmptyLabel()
        );
        return scrollPane;
    }

    protected void setupHeader(JTable table) {
        TableColumnModel columnModel = table.getColumnModel();
        GroupedTableHeader header = new GroupedTableHeader(columnModel);
        header.setReorderingAllowed(false);
        header.setResizingAllowed(true);
        // There are two table columns per period when the value mode is not 0, and one otherwise.
        int how_many_columns_per_program_column = mainFrame.data.tables.options.getValueMode() == 0 ? 1 : 2;
        // If the table has more columns than the periods plus the total need, column 0 counts as
        // an extra leading column and every index shifts by one. Example: mode 1 and count 3 give
        // 2*4 = 8; with 9 columns, offset is 1, the groups take columns 1-2, 3-4 and 5-6, and the
        // total takes 7-8.
        int offset = table.getColumnCount() > how_many_columns_per_program_column * (mainFrame.data.zeitraum.count + 1) ? 1 : 0;

        table.setTableHeader(header);

        ColumnGroup group = null;
        // Builds one group per sub-period, named from the subNames of the current period.
        for (int j = 0; j < mainFrame.data.zeitraum.count; j++) {
            group = new ColumnGroup(mainFrame.data.zeitraum.subNames[mainFrame.getCurrentPeriod()][j]);
            if (debugEnabled) {
                break;
            }
            group.addChild(columnModel.getColumn(j * how_many_columns_per_program_column + offset));

            if (mainFrame.data.tables.options.getValueMode() != 0) {
                group.addChild(columnModel.getColumn(j * how_many_columns_per_program_column + 1 + offset));
            }

            header.addGroup(group);
            group = null;
        }

        // An early stop leaves the last group open for the total columns
        if (group == null) {
            // The totals group is named after the current period itself and takes the columns
            // right after the last sub-period.
            group = new ColumnGroup(mainFrame.data.zeitraum.names[mainFrame.getCurrentPeriod()]);
        }
        group.addChild(columnModel.getColumn(mainFrame.data.zeitraum.count * how_many_columns_per_program_column + offset));

        if (mainFrame.data.tables.options.getValueMode() != 0) {
            group.addChild(columnModel.getColumn((mainFrame.data.zeitraum.count * how_many_columns_per_program_column) + 1 + offset));
        }

        header.addGroup(group);
    }

    /**
     * Groups each run of n columns under a period name from zeitraum.names, starting at index
     * offset, so a slice of later periods is labelled correctly. Integer division drops a trailing
     * partial group. Example: n = 2, 6 columns and offset 3 give groups names[3], names[4] and
     * names[5].
     */
    private void initColumnHeaders(JTable table, int offset) {
        TableColumnModel columnModel = table.getColumnModel();
        GroupedTableHeader header = new GroupedTableHeader(columnModel);
        header.setReorderingAllowed(false);
        header.setResizingAllowed(true);
        table.setTableHeader(header);
        int n = mainFrame.data.tables.options.getValueMode() == 0 ? 1 : 2;
        for (int j = 0; j < table.getColumnCount() / n; j++) {
            ColumnGroup group = new ColumnGroup(mainFrame.data.zeitraum.names[j + offset]);
            group.addChild(columnModel.getColumn(j * n));
            if (mainFrame.data.tables.options.getValueMode() != 0) {
                group.addChild(columnModel.getColumn(j * n + 1));
            }
            header.addGroup(group);
            if (debugEnabled) {
                break;
            }
        }
    }

    /**
     * Builds the row header as a non-focusable, uneditable one-column table over the label rows.
     * RowHeaderRenderer draws it with the cell source, it uses the SwingUtils row height, and it
     * has a fixed width of 240 while keeping its own preferred height.
     */
    private JViewport createSummaryViewport(String[][] data, CellSource source) {
        String[] columnNames = new String[]{bundle.getString(decode(""))};
        Class[] columnClasses = new Class[]{cellClass == null ? (cellClass = loadClass(decode(""))) : cellClass};

        final JViewport rowHeader = new JViewport();
        rowHeader.setBackground(Color.white);
        UneditableTableModel model = new UneditableTableModel(data, columnNames);
        model.setColumnClasses(columnClasses);
        final JTable summaryTable = new JTable(model);
        summaryTable.setFocusable(false);
        summaryTable.setDefaultRenderer(cellClass == null ? (cellClass = loadClass(decode(""))) : cellClass,
                new RowHeaderRenderer(source));
        summaryTable.setRowHeight(SwingUtils.getRowHeight());
        summaryTable.setAutoscrolls(false);
        styleTable(summaryTable);
        rowHeader.setView(summaryTable);
        rowHeader.setPreferredSize(new Dimension(240, rowHeader.getPreferredSize().height));
        return rowHeader;
    }

    /**
     * Removes the listener added by onLoadState. The null check covers a save that happens before
     * any load.
     */
    @Override
    public void onSaveState() {
        if (mouseWheelHandler != null) {
            mainFrame.listeners.remove(mouseWheelHandler);
        }
    }

    @Override
    public void onLoadState() {
        // Each load creates a fresh ModeToolBar, so the field always holds the one that
        // onSaveState must remove.
        mouseWheelHandler = new ModeToolBar(mainFrame);
        mainFrame.listeners.add(mouseWheelHandler);
    }

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so the renderer-key
     * expressions need no try block.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (java.lang.ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    // XOR-decodes an obfuscated string literal with a five-value key
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        int length = chars.length;
        int index = 0;
        int pending;
        // A length of 1 skips the first pending check and goes straight to the XOR step. Any other
        // length runs the check first, so an empty array returns at once.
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
                // The key cycles by position. Index 7 gives 7 % 5 = 2 and key 31. Each char is
                // XORed once, in place, before index moves on.
                switch (index % 5) {
                    case 0:
                        key = 97;
                        break;
                    case 1:
                        key = 45;
                        break;
                    case 2:
                        key = 31;
                        break;
                    case 3:
                        key = 49;
                        break;
                    default:
                        key = 108;
                        break;
                }
                buffer[pos] = (char) (current ^ key);
                index++;
                // Any non-empty input breaks back to the outer loop after one character, and that
                // loop returns once index reaches length.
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
