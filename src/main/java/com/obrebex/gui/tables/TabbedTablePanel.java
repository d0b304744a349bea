/*
 * Builds one tab per value of program.data.tempo.totalMonths, each holding a JTable in a scroll
 * pane whose model comes from TreeTableModel.createModel for that tab's index. The constructor
 * creates two GridCellRenderer objects and then calls buildTabs. buildTabs applies saved column
 * widths and registers a change listener that keeps column widths in step across tabs. onSaveState
 * stores each scroll position plus the first table's column widths in mainFrame.data, and
 * onLoadState restores the scroll positions using the same keys. buildTabs must run before either
 * state method, because both index the arrays it fills.
 */
package com.obrebex.gui.tables;

import com.obrebex.gui.field.PercentSuffixVerifier;
import com.obrebex.swing.SwingUtils;
import com.obrebex.ui.tabs.NamedIntArray;
import com.obrebex.ui.tabs.ScrollPosition;
import com.obrebex.ui.tabs.BaseTabbedPane;
import com.obrebex.engine.AppContext;
import com.obrebex.grid.table.GridCellRenderer;
import com.obrebex.grid.table.TreeTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class TabbedTablePanel extends BaseTabbedPane {

    PercentSuffixVerifier tabState = new PercentSuffixVerifier();
    private int tabCount;
    private GridCellRenderer leftWidths;
    private GridCellRenderer rightWidths;
    private JPanel[] tabPanels;
    private TableColumnModel[] columnModels;


    private JScrollPane[] scrollPanes;

	public TabbedTablePanel(final AppContext program) {
        super(program,
	      57);
        // tabCount must be set before buildTabs, which sizes all three per-tab arrays by it.
        this.tabCount = program.data.tempo.totalMonths;
        // Both renderers are handed to every model created in buildTabs, so all tabs share them.
        leftWidths = new GridCellRenderer(program.data.effects.mainSettings, false);
        rightWidths = new GridCellRenderer(program.data.effects.sampleStore, false);
        buildTabs();
        if (suppressEvents) {
            AppContext.debugEnabled = !AppContext.debugEnabled;
        }
        
    }
    
    private void buildTabs() {
    	    boolean s_T = suppressEvents;
            tabPanels = new JPanel[tabCount];
            scrollPanes = new JScrollPane[tabCount];
            columnModels = new TableColumnModel[tabCount];
            TableModel tableModel = null;
            
        // Default widths for the six columns are replaced only by a stored NamedIntArray of
        // exactly six values; a stored array of length 5, for example, is ignored and these
        // defaults stay.
        int[] widths = new int[]{200, 100, 100, 200, 100, 100};
        NamedIntArray state = mainFrame.data.findPattern(decodeString(""));
        
        if (state != null && state.values.length == widths.length) {
                widths = state.values;
        }
        tables: {
        for (int n = 0; n < tabCount; ++n) {
                tabPanels[n] = new JPanel(new BorderLayout());
                // The tab index n is passed to the model factory, so each tab's table is built for
                // its own index.
                tableModel = TreeTableModel.createModel(this.mainFrame, mainFrame.data.effects.mainSettings, mainFrame.data.effects.sampleStore, leftWidths, rightWidths, n);
                JTable table = new JTable(tableModel);
                // The column model is kept so that the change listener and onSaveState can read
                // and set widths later without holding the table.
                columnModels[n] = table.getColumnModel();
                table.getTableHeader().setReorderingAllowed(false);
                table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                // With auto-resize off, the set widths are kept instead of being squeezed to the
                // viewport, and the scroll pane scrolls horizontally.
                table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
                if (s_T) {
                    break tables;
                }
                // The renderer class is set lazily to String.class, and the model itself is
                // installed as the renderer for that class; the cast throws ClassCastException if
                // the model does not implement TableCellRenderer.
                table.setDefaultRenderer(
                        rendererClass == null
                        ? (rendererClass = String.class)
                        : rendererClass,
                        (TableCellRenderer) tableModel);
                table.setGridColor(Color.black);
                table.setIntercellSpacing(new Dimension(1, 1));
                table.setRowHeight(SwingUtils.getRowHeight());
                // Set initial column widths
                
                for (int column = 0; column < 6; ++column) {
                    // This assumes the model has at least six columns; getColumn throws for a
                    // missing index. Setting both the width and the preferred width makes the
                    // width take effect now and survive later layouts.
                    TableColumn tableColumn = table.getColumnModel().getColumn(column);
                    tableColumn.setWidth(widths[column]);
                    tableColumn.setPreferredWidth(widths[column]);
                    if (s_T) {
                        break;
                    }
                    
                }
                scrollPanes[n] = new JScrollPane(table);
                tabPanels[n].add(scrollPanes[n], BorderLayout.CENTER);
                if (s_T) {
                    break;
                }
                
            }
            // When the tabs change update the widths of all tables with those of the table
            // on the previously shown tab
            addChangeListener(new ChangeListener() {
                    // previousIndex stays -1 until the first selection, so the first event only
                    // records the index and copies nothing.
                    int previousIndex = -1;
                    
                    @Override
                    public void stateChanged(ChangeEvent e) {
                        boolean s = suppressEvents;
                        
                        // No tab is selected, for example while the pane is empty, so there is
                        // nothing to sync.
                        if (getSelectedIndex() != -1) {
                            if (previousIndex != -1) {
                                for (int tabWidx = 0; tabWidx < columnModels.length; ++tabWidx) {
                                    if (s) {
                                        return;
                                    }
                                    
                                    for (int colIdx = 0; colIdx < columnModels[tabWidx].getColumnCount(); ++colIdx) {
                                        // Widths come from the tab being left and go to every
                                        // table, including that one. If column 0 on tab 2 is
                                        // widened to 300 and the user switches to tab 5, column 0
                                        // becomes 300 on every table.
                                        columnModels[tabWidx].getColumn(colIdx).setWidth(columnModels[previousIndex].getColumn(colIdx).getWidth());
                                        columnModels[tabWidx].getColumn(colIdx).setPreferredWidth(
                                                columnModels[previousIndex].getColumn(colIdx).getWidth());
                                        if (s) {
                                            break;
                                        }
                                        
                                    }
                                    if (s) {
                                        break;
                                    }
                                }
                            }
                            previousIndex = getSelectedIndex();
                        }
                    }
                });
        }
            // Tabs are added after the listener is registered, so the selection change caused by
            // adding the first tab already sets previousIndex.
            for (int m = 0; m < mainFrame.data.tempo.totalMonths; ++m) {
                this.addTab(mainFrame.data.tempo.longTitles[m], tabPanels[m]);
                if (s_T) {
                    break;
                }
                
            }
        }

    @Override
    public void applyChanges() {

    }

    @Override
    public void onSaveState() {
        boolean s = suppressEvents;
        String widthsKey = null;
        
        for (int i = 0; i < scrollPanes.length; ++i) {
            String label = decodeString("");
            if (s) {
                widthsKey = label + i;
                break;
            }
            // The key is the decoded label with the tab index appended, which is the same key
            // onLoadState looks up.
            ScrollPosition state = mainFrame.data.findItem(label + i);
            if (state == null) {
                // On the first save for a tab, a new entry is created and registered before its
                // position is written into it.
                state = new ScrollPosition();
                state.key = decodeString("") + i;
                mainFrame.data.addItem(state);
            }
            state.savePosition(scrollPanes[i]);
            
        }
        if (widthsKey == null) {
            widthsKey = decodeString("");
        }
        NamedIntArray widths = mainFrame.data.findPattern(widthsKey);
        if (widths == null) {
            widths = new NamedIntArray();
            widths.label = decodeString("");
            mainFrame.data.addPattern(widths);
        }
        // Only table 0's widths are stored, relying on the listener to copy widths across tabs on
        // each switch. The array is sized to table 0's column count, so buildTabs reuses it only
        // if that count is six.
        widths.values = new int[columnModels[0].getColumnCount()];
        for (int colIdx = 0; colIdx < widths.values.length; ++colIdx) {
            widths.values[colIdx] = columnModels[0].getColumn(colIdx).getWidth();
            if (s) {
                break;
            }
            
        }
        
        if (AppContext.debugEnabled) {
            suppressEvents = !s;
        }
    }

    @Override
    public void onLoadState() {
        for (int i = 0; i < scrollPanes.length; ++i) {
            ScrollPosition state = mainFrame.data.findItem(decodeString("") + i);
            // A tab with no saved entry keeps its default scroll position.
            if (state != null) {
                state.restorePosition(scrollPanes[i]);
            }
            if (suppressEvents) {
                break;
            }
            
        }
    }
    
    /**
     * This field is static, so its value is shared by every instance of the panel.
     */
    public static boolean suppressEvents = false;

    // Cached class of the default renderer, looked up by name
    static Class rendererClass;
    
    /**
     * The checked ClassNotFoundException is rethrown as NoClassDefFoundError with the original as
     * its cause, so callers need no try block.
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
        // Each character is XORed with one of five keys chosen by its index modulo 5; for example,
        // index 7 uses the key from case 2. Because XOR undoes itself, applying this twice returns
        // the input.
        if (i < len) do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 59;
                    break;
                default:
                    key = 110;
                    break;
            }
            charArray[i] ^= key;
            ++i;
        } while (i < len);
        return new String(charArray);
    }
    
}
