/*
 * Splits the effects bank store into one table per group of three columns and shows each table in
 * its own tab, titled from the tempo data's long titles. The bank store creates each tab's model
 * as a sub-model that also acts as a table model listener. These listeners are kept so that
 * onSaveState can detach them from the store. applyChanges records a history entry, dispatches an
 * engine event and recalculates the store. The scroll position of every tab is saved and restored
 * under a key ending in the tab index.
 */
package com.obrebex.gui.tables;

import com.obrebex.engine.AppContext;
import com.obrebex.ui.tabs.BaseTabbedPane;
import com.obrebex.ui.tabs.ScrollPosition;
import com.obrebex.b.table.GridCellRenderer;
import com.obrebex.swing.SwingUtils;

import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class TableTabPanel extends BaseTabbedPane
{
	/**
	 * Parallel arrays indexed by tab: the listener and the scroll pane built for sub-model i.
	 */
	private TableModelListener[] modelListeners = null;
	private JScrollPane[] scrollPanes;
	static Class rendererClass;

    public TableTabPanel(final AppContext ctx)
    {
        super(ctx, 51);
        this.buildTables();
    }
    
    private void buildTables() {
		// Integer division drops leftover columns: 9 columns give 3 tabs, and 10 columns still
		// give 3.
		final int size = mainFrame.data.effects.bankStore.getColumnCount() / 3;
		this.modelListeners = new TableModelListener[size];
		this.scrollPanes = new JScrollPane[size];

		for (int i = 0; i < size; ++i) {
			final TableModel model = mainFrame.data.effects.bankStore.createSubModel(i);

			// The sub-model must implement TableModelListener, or this cast throws
			// ClassCastException.
			this.modelListeners[i] = (TableModelListener) model;

			final JTable table = SwingUtils.createTable(false);

			table.setModel(model);
			table.getTableHeader().setReorderingAllowed(false);
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// Each table gets its own GridCellRenderer, bound to the bank store and this tab's
			// index i.
			table.setDefaultRenderer((TableTabPanel.rendererClass == null) ? (TableTabPanel.rendererClass = String.class) :
			    TableTabPanel.rendererClass, new GridCellRenderer(mainFrame.data.effects.bankStore, i));
			table.setShowGrid(false);
			table.setIntercellSpacing(new Dimension(0, 0));
			table.setRowHeight(SwingUtils.getRowHeight());

			for (int j = 0; j < table.getColumnCount(); ++j) {
				final TableColumn col = table.getColumnModel().getColumn(j);
				// Column 0 is 200 pixels wide and every other column 100; each column gets its own
				// editor from SwingUtils.
				col.setPreferredWidth((j == 0) ? 200 : 100);
				col.setCellEditor(SwingUtils.createCellEditor());
			}

			this.scrollPanes[i] = new JScrollPane(table);
			// longTitles must hold at least as many entries as there are tabs.
			this.addTab(mainFrame.data.tempo.longTitles[i], this.scrollPanes[i]);
		}
	}

	/**
	 * The history entry and event 4199 go out before the store recalculates.
	 */
	public void applyChanges() {
		mainFrame.eventBus.history
				.add(decryptString(""));
		mainFrame.engineState.dispatch(4199,
				decryptString(""));

		mainFrame.data.effects.bankStore.recalculate();
	}

	public void onSaveState() {
		// Detaches every kept sub-model from the bank store before the positions are saved, so
		// after this call the tabs no longer receive store change events.
		for (int i = 0; i < this.modelListeners.length; ++i) {
			mainFrame.data.effects.bankStore
					.removeTableModelListener(this.modelListeners[i]);
		}

		for (int i = 0; i < this.scrollPanes.length; ++i) {
			// Keys are a fixed prefix followed by the tab index, e.g. tab 2 appends "2". A missing
			// item is created and added once, then reused on later saves.
			ScrollPosition state = mainFrame.data
					.findItem(decryptString("")
							+ i);
			if (state == null) {
				state = new ScrollPosition();
				state.key = decryptString("")
						+ i;
				mainFrame.data.addItem(state);
			}
			state.savePosition(this.scrollPanes[i]);
		}
	}

	public void onLoadState() {
		for (int i = 0; i < this.scrollPanes.length; ++i) {
			final ScrollPosition state = mainFrame.data
					.findItem(decryptString("")
							+ i);
			// A tab with no saved item keeps its current position.
			if (state != null) {
				state.restorePosition(this.scrollPanes[i]);
			}
		}

	}

    /**
     * Wraps the checked ClassNotFoundException in a NoClassDefFoundError that keeps it as the
     * cause.
     */
    static Class loadClass(final String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException cause) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cause);
        }
    }

    // XOR-decodes an obfuscated string literal
    private static String decryptString(final String encrypted) {
        final char[] chars = encrypted.toCharArray();
        int i = 0;
        if (i < chars.length) do {
            int key;
            // Example: the character at position 6 uses key slot 6 % 5 = 1, i.e. 4.
            switch (i % 5) {
                case 0:
                    key = 49;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 34;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars);
    }
}
