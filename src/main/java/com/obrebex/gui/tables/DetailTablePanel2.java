/*
 * Shows the effects layer store as a scrollable table inside a tab, with a fixed-width row-header
 * column built from the store's cell strings. A single StatsCellRenderer draws the cells of both
 * the main table and the row header. Labels for the tab, the upper-left corner and the header
 * column come from a resource bundle. onSaveState and onLoadState keep the scroll pane's position
 * in a ScrollPosition item in the shared data store, found under a fixed key.
 */
package com.obrebex.gui.tables;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.ui.tabs.BaseTabbedPane;
import com.obrebex.ui.tabs.ScrollPosition;
import com.obrebex.table2.StatsCellRenderer;
import com.obrebex.swing.SwingUtils;
import com.obrebex.swing.table.TypedTableModel;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;

public class DetailTablePanel2 extends BaseTabbedPane
{
	/**
	 * The bundle is resolved once per panel, using the application's string locale.
	 */
	private ResourceBundle bundle = ResourceBundle.getBundle(
			decryptString(""),
			Application.getStrings().getLocale());
	private JTable table;
	private StatsCellRenderer renderer;
	private JScrollPane scrollPane;
	/**
	 * This is filled with String.class on first use and then reused, so both tables register the
	 * renderer for the same column class.
	 */
	static Class rendererClass;

    public DetailTablePanel2(final AppContext ctx)
    {
        super(ctx, 60);
        // The renderer must exist before buildUi runs, because both tables register it.
        this.renderer = new StatsCellRenderer(ctx.data.effects.layerStore);
        this.buildUi();
    }
    
    private void buildUi() {
		this.table = new JTable(mainFrame.data.effects.layerStore);
		this.table.getTableHeader().setReorderingAllowed(false);
		// The value 0 means single selection here, and auto-resize off at the next line, so
		// columns keep their set widths and the table scrolls horizontally.
		this.table.setSelectionMode(0);
		this.table.setAutoResizeMode(0);
		this.table.setDefaultRenderer((DetailTablePanel2.rendererClass == null) ? (DetailTablePanel2.rendererClass = String.class) : DetailTablePanel2.rendererClass,
		    this.renderer);
		this.table.setGridColor(Color.black);
		this.table.setIntercellSpacing(new Dimension(1, 1));
		this.table.setRowHeight(SwingUtils.getRowHeight());
		// Only the columns present at this point get the 125-pixel preferred width.
		for (int i = 0; i < this.table.getColumnCount(); ++i) {
			this.table.getColumnModel().getColumn(i).setPreferredWidth(125);
		}

		this.scrollPane = new JScrollPane(this.table);
		// The row-header viewport scrolls vertically with the table, so row labels stay beside
		// their rows during horizontal scrolling.
		this.scrollPane.setRowHeader(this.createRowHeader());
		this.scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, SwingUtils
				.createLabel(this.bundle.getString(decryptString(""))));
		this.scrollPane.setCorner(JScrollPane.LOWER_LEFT_CORNER, SwingUtils.createEmptyLabel());
		this.addTab(this.bundle.getString(decryptString("")), this.scrollPane);
	}

	private JViewport createRowHeader() {
		final String[] headerName = new String[1];
		Class[] headerClazz = null;
		headerName[0] = this.bundle.getString(decryptString(""));
		// There is one column class, to match the single header name.
		headerClazz = new Class[] { (DetailTablePanel2.rendererClass == null) ? (DetailTablePanel2.rendererClass = String.class) : DetailTablePanel2.rendererClass };

		final JViewport viewport = new JViewport();

		final TypedTableModel model = new TypedTableModel(mainFrame.data.effects.layerStore.getCellStrings(),
				headerName);
		model.setColumnClasses(headerClazz);

		final JTable recHeader = new JTable(model);
		recHeader
				.setDefaultRenderer((DetailTablePanel2.rendererClass == null) ? (DetailTablePanel2.rendererClass = String.class) :
				    DetailTablePanel2.rendererClass, this.renderer);
		// Copying the main table's row height keeps the header rows lined up with the data rows.
		recHeader.setRowHeight(this.table.getRowHeight());
		recHeader.setGridColor(Color.black);
		recHeader.setIntercellSpacing(new Dimension(1, 1));
		recHeader.setAutoscrolls(false);

		viewport.setView(recHeader);
		// The width is fixed at 250 while the height keeps its computed preferred value.
		viewport.setPreferredSize(new Dimension(250, viewport
				.getPreferredSize().height));

		return viewport;
	}

    public void applyChanges()
    {
    }
    
    public void onSaveState() {
		// On first save no item exists, so one is created and added to the store, and later
		// lookups under the same key then find it.
		ScrollPosition state = mainFrame.data.findItem(decryptString(""));
		if (state == null) {
			state = new ScrollPosition();
			state.key = decryptString("");
			mainFrame.data.addItem(state);
		}
		state.savePosition(this.scrollPane);
	}

	public void onLoadState() {
		final ScrollPosition state = mainFrame.data.findItem(decryptString(""));
		// If nothing was saved yet, the current scroll position is left as it is.
		if (state != null) {
			state.restorePosition(this.scrollPane);
		}
	}
    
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
        // The guarding if skips the loop entirely for a zero-length array.
        if (i < chars.length) do {
            int key;
            // The key cycles through five constants by index, so index 7 gives 7 % 5 = 2 and key
            // 31, and index 10 gives case 0 and key 14.
            switch (i % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 49;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars);
    }
}
