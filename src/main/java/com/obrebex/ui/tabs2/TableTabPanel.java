/*
 * Builds a settings tab pane with an options panel, a program tree panel and up to three
 * scrollable tables, and keeps them in step with the context's effect data. The check table edits
 * leftSettings directly, while the row and sample tables are OffsetTableModel views over
 * rightSettings sized from mainFrame.getPosition() and getSize(). Every table shares a two-column
 * row header built from leftSettings data and drawn by checkRenderer. Switching tabs saves the
 * options panel, refreshes both settings models and rebuilds the row headers. onSaveState and
 * onLoadState keep scroll positions as ScrollPosition items in the context data.
 */
package com.obrebex.ui.tabs2;

import com.obrebex.Application;
import com.obrebex.table3.SequenceCellRenderer;
import com.obrebex.swing.SwingUtils;
import com.obrebex.swing.table.TypedTableModel;
import com.obrebex.engine.AppContext;
import com.obrebex.gui.options.ProgramTreePanel;
import com.obrebex.gui.options.OptionsPanel;
import com.obrebex.table3.OffsetTableModel;
import com.obrebex.ui.tabs.BaseTabbedPane;
import com.obrebex.ui.tabs.ScrollPosition;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

public class TableTabPanel extends BaseTabbedPane {

    /**
     * Localized titles are loaded in the constructor, with the locale of Application.getStrings(),
     * before buildTabs runs, since every table setup reads from this bundle.
     */
    private final ResourceBundle bundle;
    private ProgramTreePanel channelTab;
    private OptionsPanel programTab;
    private JTable checkTable;
    /**
     * One renderer serves the check table and every row-header table, so it must exist before
     * createRowHeader is first called.
     */
    private SequenceCellRenderer checkRenderer;
    private JScrollPane checkScroll;
    private JTable rowTable;
    private OffsetTableModel rowModel;
    private JScrollPane rowScroll;
    private JTable sampleTable;
    private OffsetTableModel sampleModel;
    private JScrollPane sampleScroll;

    public TableTabPanel(AppContext context) {
        super(context, 39);
        this.bundle = ResourceBundle.getBundle(decodeString(""), Application.getStrings().getLocale());
        buildTabs();
    }

    private void buildTabs() {
        // initCheckTable runs first because it sets checkRenderer, which the row headers built by
        // the two later calls use as their renderer.
        initCheckTable();
        initRowTable();
        initSampleTable();

        this.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
            // On each tab change, pending options are saved and both settings models refreshed so
            // the tables show current data.
            getProgramTab(TableTabPanel.this).save();
            getContext(TableTabPanel.this).data.effects.leftSettings.refresh();
            getOwnerContext(TableTabPanel.this).data.effects.rightSettings.refresh();
            // Each pane gets its own newly built header because a Swing component can sit in only
            // one parent, so one header cannot be shared.
            getSampleScroll(TableTabPanel.this).setRowHeader(getRowHeader(TableTabPanel.this));
            getCheckScroll(TableTabPanel.this).setRowHeader(getRowHeader(TableTabPanel.this));
            getRowScroll(TableTabPanel.this).setRowHeader(getRowHeader(TableTabPanel.this));
         }
        });
        // Both panels are built before the first addTab, since adding a tab can fire the listener
        // above, which reads programTab.
        channelTab = new ProgramTreePanel(mainFrame);
        programTab = new OptionsPanel(mainFrame);

        addTab(bundle.getString(decodeString("")), programTab);
        addTab(bundle.getString(decodeString("")), channelTab);
        // The row tab appears only when getPosition() is above zero, and the sample tab below only
        // when getSize() is above zero. The check tab is always added and is titled from the tempo
        // data.
        if(this.mainFrame.getPosition() > 0) addTab(bundle.getString(decodeString("")), rowScroll);
        addTab(mainFrame.data.tempo.currentShortTitle(), checkScroll);

        // A getSize() of exactly 1 selects the second bundle title, and any larger size selects
        // the first.
        if (this.mainFrame.getSize() > 0)
            addTab(this.mainFrame.getSize() > 1 ? bundle.getString(decodeString("")) : this.bundle.getString(decodeString("")), this.sampleScroll);
    }

    private void initRowTable() {
        rowTable = SwingUtils.createTable(true);

        // Even model indices get 150 pixels, or 70 when ItemTablePanel.guardFlag is set, and odd
        // indices get 70. Every column gets the SwingUtils editor. Column 4, for example, is 150
        // wide unless the flag is on.
        rowTable.setColumnModel(new DefaultTableColumnModel() {
            public void addColumn(TableColumn aColumn) {
                super.addColumn(aColumn);
                if (aColumn.getModelIndex() % 2 == 0) {
                    aColumn.setPreferredWidth(150);
                    if (ItemTablePanel.guardFlag) aColumn.setPreferredWidth(70);
                } else aColumn.setPreferredWidth(70);
                aColumn.setCellEditor(SwingUtils.createCellEditor());
            }
        });

        // rightSettings is passed twice. For a getPosition() of 3, the last two arguments are 0
        // and 6.
        rowModel = new OffsetTableModel(mainFrame.data.effects.rightSettings, mainFrame.data.effects.rightSettings, 0, mainFrame.getPosition() * 2);
        rowTable.setModel(rowModel);
        // cachedClass is filled with Object.class on first use, so this renderer becomes the
        // default for Object-typed columns.
        rowTable.setDefaultRenderer((cachedClass == null ? (cachedClass = Object.class) : cachedClass), new SequenceCellRenderer(rowModel, rowTable, false));
        rowScroll = new JScrollPane(rowTable);

        rowScroll.setRowHeader(createRowHeader());
        rowScroll.setCorner(JScrollPane.UPPER_LEFT_CORNER, SwingUtils.createLabel(bundle.getString(decodeString(""))));
        rowScroll.setCorner(JScrollPane.LOWER_LEFT_CORNER, SwingUtils.createEmptyLabel());
    }

    private void initSampleTable() {
        sampleTable = SwingUtils.createTable(true);
        sampleTable.setColumnModel(new DefaultTableColumnModel() {
            public void addColumn(TableColumn aColumn) {
                super.addColumn(aColumn);
                if (aColumn.getModelIndex() % 2 == 0) {
                    aColumn.setPreferredWidth(150);
                    if (ItemTablePanel.guardFlag) aColumn.setPreferredWidth(70);
                } else aColumn.setPreferredWidth(70);
                aColumn.setCellEditor(SwingUtils.createCellEditor());
            }
        });

        // With getPosition() 3 and getSize() 5, the last two arguments are 8 and 10, so the third
        // argument starts two past the row model's last argument of 6.
        sampleModel = new OffsetTableModel(
             mainFrame.data.effects.rightSettings,
            mainFrame.data.effects.rightSettings,
            (mainFrame.getPosition() + 1) * 2,
            mainFrame.getSize() * 2);

        sampleTable.setDefaultRenderer((cachedClass == null ? (cachedClass = Object.class) : cachedClass), new SequenceCellRenderer(sampleModel, sampleTable, false));
        sampleTable.setModel(sampleModel);
        sampleScroll = new JScrollPane(sampleTable);

        sampleScroll.setRowHeader(createRowHeader());
        sampleScroll.setCorner(JScrollPane.UPPER_LEFT_CORNER, SwingUtils.createLabel(bundle.getString(decodeString(""))));
        sampleScroll.setCorner(JScrollPane.LOWER_LEFT_CORNER, SwingUtils.createEmptyLabel());
    }

    private void initCheckTable() {
        JCheckBox editor = new JCheckBox();
        editor.setHorizontalAlignment(SwingConstants.CENTER);

        checkTable = SwingUtils.createTable(true);

        checkTable.setColumnModel(new DefaultTableColumnModel() {
            public void addColumn(TableColumn aColumn) {
                // The flag is read once per added column and decides both the widths and whether
                // column 0 keeps the checkbox editor.
                boolean flag = ItemTablePanel.guardFlag;
                super.addColumn(aColumn);
                int column = aColumn.getModelIndex();
                if (column == 0) {
                    aColumn.setPreferredWidth(60);
                    aColumn.setCellEditor(new DefaultCellEditor(editor));
                    // Without the flag, column 0 keeps width 60 and the checkbox editor. With the
                    // flag, column 0 falls through, gets width 70 as an even index and has its
                    // editor replaced by the SwingUtils one.
                    if (!flag) {
                        return;
                    }
                }

                // Parity here is the reverse of the other two tables: column 1 is 150 wide (70
                // with the flag) and column 2 is 70.
                if (column % 2 == 1) {
                    aColumn.setPreferredWidth(150);
                    if (flag) {
                        aColumn.setPreferredWidth(70);
                    }
                } else {
                    aColumn.setPreferredWidth(70);
                }

                aColumn.setCellEditor(SwingUtils.createCellEditor());
            }
        });
        // The check table edits leftSettings itself rather than an offset view, and its renderer
        // is built with true where the other two tables pass false.
        checkTable.setModel(mainFrame.data.effects.leftSettings);
        checkRenderer = new SequenceCellRenderer(mainFrame.data.effects.leftSettings, checkTable, true);
        checkTable.setDefaultRenderer((cachedClass == null ? (cachedClass = Object.class) : cachedClass), checkRenderer);
        checkScroll = new JScrollPane(checkTable);

        checkScroll.setRowHeader(createRowHeader());
        checkScroll.setCorner(JScrollPane.UPPER_LEFT_CORNER, SwingUtils.createLabel(bundle.getString(decodeString(""))));
        checkScroll.setCorner(JScrollPane.LOWER_LEFT_CORNER, SwingUtils.createEmptyLabel());
    }

    /**
     * Builds a new header on each call: a two-column table over leftSettings.getTableData() with
     * bundle titles, both columns typed as Object so checkRenderer draws them.
     */
    private JViewport createRowHeader() {
        String title1 = bundle.getString(decodeString(""));
        String title2 = bundle.getString(decodeString(""));

        String[] titles = new String[] { title1, title2 };
        Class c1 = (cachedClass == null ? (cachedClass = Object.class) : cachedClass);
        Class c2 = (cachedClass == null ? (cachedClass = Object.class) : cachedClass);
        Class[] classes = new Class[] { c1, c2 };

        JViewport rowHeader = new JViewport();
        Object unusedValue = null;

        TypedTableModel rowHeaderModel = new TypedTableModel(mainFrame.data.effects.leftSettings.getTableData(), titles);
        rowHeaderModel.setColumnClasses(classes);
        JTable rowHeaderTable = new JTable(rowHeaderModel);
        rowHeaderTable.setDefaultRenderer((cachedClass == null ? (cachedClass = Object.class) : cachedClass), this.checkRenderer);

        rowHeaderTable.setRowHeight(SwingUtils.getRowHeight());
        rowHeaderTable.setGridColor(Color.black);
        rowHeaderTable.setIntercellSpacing(new Dimension(1, 1));
        rowHeaderTable.setAutoscrolls(false);
        // Column widths of 250 and 20 add up to the 270-pixel viewport width set below, which
        // fixes the header's width while keeping its default height.
        rowHeaderTable.getColumnModel().getColumn(0).setPreferredWidth(250);
        rowHeaderTable.getColumnModel().getColumn(1).setPreferredWidth(20);
        rowHeader.setView(rowHeaderTable);
        rowHeader.setPreferredSize(new Dimension(270, rowHeader.getPreferredSize().height));

        return rowHeader;
    }

    /**
     * Runs the same save and refresh steps as the tab-change listener, then dispatches event 3299
     * with a decoded argument through the engine state.
     */
    public void applyChanges() {
        programTab.save();
        mainFrame.data.effects.leftSettings.refresh();
        mainFrame.data.effects.rightSettings.refresh();
        mainFrame.engineState.dispatch(3299, decodeString(""));
    }

    public void onSaveState() {
        if (sampleModel != null)
            sampleModel.detach();
        if (rowModel != null)
            rowModel.detach();

        if (checkScroll != null) {
            // The position item is looked up by key and, if absent, created, keyed and added to
            // the context data before saving, so a later onLoadState finds it. Any pane that was
            // never built is skipped.
            ScrollPosition scrollPos = mainFrame.data.findItem(decodeString(""));
            if (scrollPos == null) {
                scrollPos = new ScrollPosition();
                scrollPos.key = decodeString("");
                mainFrame.data.addItem(scrollPos);
            }
            scrollPos.savePosition(checkScroll);
        }
        if (rowScroll != null) {
            ScrollPosition scrollPos = mainFrame.data.findItem(decodeString(""));
            if (scrollPos == null) {
                scrollPos = new ScrollPosition();
                scrollPos.key = decodeString("");
                mainFrame.data.addItem(scrollPos);
            }
            scrollPos.savePosition(rowScroll);
        }
        if (sampleScroll != null) {
            ScrollPosition scrollPos = mainFrame.data.findItem(decodeString(""));
            if (scrollPos == null) {
                scrollPos = new ScrollPosition();
                scrollPos.key = decodeString("");
                mainFrame.data.addItem(scrollPos);
            }
            scrollPos.savePosition(sampleScroll);
        }
    }

    public void onLoadState() {
        // Restores only where both a stored position and the matching pane exist, so a missing row
        // or sample tab, or a first run, leaves scrolling as it is.
        ScrollPosition scrollPos = mainFrame.data.findItem(decodeString(""));
        if (scrollPos != null && checkScroll != null)
            scrollPos.restorePosition(checkScroll);
        scrollPos = mainFrame.data.findItem(decodeString(""));
        if (scrollPos != null && rowScroll != null)
            scrollPos.restorePosition(rowScroll);
        scrollPos = mainFrame.data.findItem(decodeString(""));
        if (scrollPos != null && sampleScroll != null) scrollPos.restorePosition(sampleScroll);
    }

    /**
     * Looks up a class by name and rethrows a missing class as NoClassDefFoundError, with the
     * original exception as its cause.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
                throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }

    }

    // Synthetic accessor methods
    static OptionsPanel getProgramTab(final TableTabPanel tableTabPanel) {
        return tableTabPanel.programTab;
    }

    static AppContext getContext(final TableTabPanel tableTabPanel) {
        return tableTabPanel.mainFrame;
    }

    static AppContext getOwnerContext(final TableTabPanel tableTabPanel) {
        return tableTabPanel.mainFrame;
    }

    static JViewport getRowHeader(final TableTabPanel tableTabPanel) {
        // Builds a new header on every call rather than returning a stored one.
        return tableTabPanel.createRowHeader();
    }

    static JScrollPane getSampleScroll(final TableTabPanel tableTabPanel) {
        return tableTabPanel.sampleScroll;
    }

    static JScrollPane getCheckScroll(final TableTabPanel tableTabPanel) {
        return tableTabPanel.checkScroll;
    }

    static JScrollPane getRowScroll(final TableTabPanel tableTabPanel) {
        return tableTabPanel.rowScroll;
    }

    /**
     * Shared by all instances. It is null until a method first uses it and holds Object.class from
     * then on.
     */
    static Class cachedClass;

    // XORs every character with a repeating five-value key
    private static String decodeString(final String string) {
        final char[] charArray = string.toCharArray();
        int length = charArray.length;
        int index = 0;
        // An empty input returns at once, and a single character goes straight to the XOR.
        boolean checkEnd = length != 1;
        while (true) {
            if (checkEnd) {
                if (index >= length) {
                    return new String(charArray);
                }
                checkEnd = false;
                continue;
            }
            char[] target = charArray;
            int position = index;
            while (true) {
                char current = target[position];
                int key;
                // Index 6 takes the case-1 key 73, and index 5 wraps back to 114.
                switch (index % 5) {
                    case 0: {
                        key = 114;
                        break;
                    }
                    case 1: {
                        key = 73;
                        break;
                    }
                    case 2: {
                        key = 92;
                        break;
                    }
                    case 3: {
                        key = 1;
                        break;
                    }
                    default: {
                        key = 33;
                        break;
                    }
                }
                // XOR with the same key undoes itself, so decoding a result again yields the
                // input.
                target[position] = (char) (current ^ key);
                index++;
                if (length != 0) {
                    checkEnd = true;
                    break;
                }
                target = charArray;
                position = length;
            }
        }
    }
}
