/*
 * Builds the scroll panes that tabbed panels derived from BaseTabbedPane show: a data JTable under
 * a grouped two-level header, a fixed label table as row header, and shared grid styling.
 * createScrollPane and createColumnedScrollPane each configure a table, register a
 * DispatchCellRenderer under the static rendererClass, then call createRowHeaderScrollPane, which
 * builds the label viewport through createStringViewport. Header groups read mainFrame.data, and a
 * nonzero engineStore selection makes each group span two columns instead of one. onLoadState adds
 * a fresh ModeToolBar to the host and onSaveState removes it, so the two are meant to alternate.
 */
package com.obrebex.f.tabs;

import com.obrebex.table.model.CellSource;
import com.obrebex.table.model.LabelSource;
import com.obrebex.table.model.ModeToolBar;
import com.obrebex.table.model.OffsetTableModel;
import com.obrebex.table.renderer.BaseCellRenderer;
import com.obrebex.table.renderer.DispatchCellRenderer;
import com.obrebex.engine.AppContext;
import com.obrebex.swing.SwingUtils;
import com.obrebex.swing.table.TypedTableModel;
import com.obrebex.ui.table.header.ColumnGroup;
import com.obrebex.ui.table.header.GroupedTableHeader;
import com.obrebex.ui.tabs.BaseTabbedPane;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public abstract class AbstractTablePanel extends BaseTabbedPane
{
	protected AbstractTablePanel(AppContext context, int position)
	{
		super(context, position);
	}

	/**
	 * group2Offset becomes the rowOffset of setupColumnGroups, so with offset 3 the first group
	 * takes longTitles[3]. The model is also the CellSource for both the renderer and the row
	 * header.
	 */
	protected JScrollPane createScrollPane(
		OffsetTableModel offsetTableModel,
		int group2Offset,
		LabelSource labelSource)
	{
		JTable table = SwingUtils.createTable(true);
		table.setModel(offsetTableModel);
		// Grouping reads columns from the table's column model, so it comes after the model is
		// set.
		setupColumnGroups(table, group2Offset);
		// rendererClass is static, so the first call stores Object.class and every later call
		// reuses it; a renderer under Object.class covers any column class that has no more
		// specific renderer.
		Class rc = (rendererClass == null) ? (rendererClass = Object.class)
		                                   : rendererClass;
		table.setDefaultRenderer(rc, new DispatchCellRenderer(offsetTableModel));
		styleTable(table);

		// When AppContext.debugEnabled is true the loop stops after column 0, leaving the other
		// columns with their default width and editor.
		for(int i = 0; i < table.getColumnCount(); i++)
		{
			TableColumn column = table.getColumnModel().getColumn(i);
			column.setPreferredWidth(100);
			column.setCellEditor(SwingUtils.createCellEditor());

			if(AppContext.debugEnabled)
				break;
		}

		JScrollPane scrollPane = createRowHeaderScrollPane(table, labelSource, offsetTableModel);

		return scrollPane;
	}

	/**
	 * Column 0 becomes a checkbox column 60 pixels wide with a centred JCheckBox editor;
	 * getColumn(0) throws if the model has no columns.
	 */
	protected JScrollPane createColumnedScrollPane(
		TableModel tableModel,
		LabelSource labelSource,
		CellSource cellSource)
	{
		JCheckBox checkBox = new JCheckBox();
		checkBox.setHorizontalAlignment(JCheckBox.CENTER);

		JTable table = SwingUtils.createTable(true);
		table.setModel(tableModel);
		styleTable(table);
		setupColumnHeader(table);

		Class rc = (rendererClass == null) ? (rendererClass = Object.class)
		                                   : rendererClass;
		table.setDefaultRenderer(rc, new DispatchCellRenderer(cellSource));

		TableColumn tableCol = table.getColumnModel().getColumn(0);
		tableCol.setPreferredWidth(60);
		tableCol.setCellEditor(new DefaultCellEditor(checkBox));

		// Starts at 1 so the checkbox column keeps its own width and editor; with debugEnabled set
		// only column 1 is configured.
		int i = 1;

		while(i < table.getColumnCount())
		{
			tableCol = table.getColumnModel().getColumn(i);
			tableCol.setPreferredWidth(100);
			tableCol.setCellEditor(SwingUtils.createCellEditor());
			i++;

			if(AppContext.debugEnabled)
				break;
		}

		JScrollPane scrollPane = createRowHeaderScrollPane(table, labelSource, cellSource);

		return scrollPane;
	}

	/**
	 * Applied to both the data table and the row-header table so their grid lines match.
	 */
	protected void styleTable(JTable table)
	{
		table.setIntercellSpacing(new Dimension(1, 1));
		table.setShowGrid(true);
		Color getcolor = new Color(14540253);
		table.setGridColor(getcolor);
	}

	/**
	 * labelSource.getLabels() supplies one String[] per row-header row. bundle must already be
	 * set, since the corner label and the row-header title are read from it.
	 */
	protected JScrollPane createRowHeaderScrollPane(
		JTable table,
		LabelSource labelSource,
		CellSource cellSource)
	{
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.getViewport().setBackground(Color.white);
		JViewport rowHeader = createStringViewport(labelSource.getLabels(), cellSource);
		scrollPane.setRowHeader(rowHeader);
		scrollPane.setCorner(
			JScrollPane.UPPER_LEFT_CORNER,
			SwingUtils.createLabel(
				bundle.getString(decodeString(""))));
		scrollPane.setCorner(JScrollPane.LOWER_LEFT_CORNER, SwingUtils.createEmptyLabel());

		return scrollPane;
	}

	/**
	 * Let c be cellsPerRow and t be 1, or 2 when engineStore's selection is nonzero. If there are
	 * more than t*(c+1) columns, a leading column is left ungrouped and every index shifts by one.
	 * With c=3, t=2 and 9 columns: groups hold 1-2, 3-4, 5-6, and the longTitles group holds 7-8.
	 */
	protected void setupColumnHeader(JTable table)
	{
		boolean unusedFlag = AppContext.debugEnabled;
		ColumnGroup currentMode = null;
		TableColumnModel columnModel = table.getColumnModel();
		GroupedTableHeader tableHeader = new GroupedTableHeader(columnModel);
		tableHeader.setReorderingAllowed(false);
		tableHeader.setResizingAllowed(true);
		int trackNumber = 1;

		if(mainFrame.data.effects.engineStore.getSelectedIndex() != 0)
			trackNumber = 2;

		boolean shiftIsPressed = false;

		if(table.getColumnCount() > trackNumber * (mainFrame.data.tempo.cellsPerRow + 1))
			shiftIsPressed = true;

		table.setTableHeader(tableHeader);

		for(int i = 0; i < mainFrame.data.tempo.cellsPerRow; i++)
		{
			// Each group is labelled from the cellLabels row for the current clock.
			currentMode = new ColumnGroup(mainFrame.data.tempo.cellLabels[mainFrame.getClock()][i]);

			if(unusedFlag)
				break;

			currentMode.addChild(columnModel.getColumn(i * trackNumber + (shiftIsPressed ? 1 : 0)));

			if(mainFrame.data.effects.engineStore.getSelectedIndex() != 0)
				currentMode.addChild(columnModel.getColumn(i * trackNumber + 1 + (shiftIsPressed ? 1 : 0)));

			tableHeader.addGroup(currentMode);
		}

		// After an early exit the last group created in the loop receives the trailing columns.
		if(!unusedFlag || currentMode == null)
			currentMode = new ColumnGroup(mainFrame.data.tempo.longTitles[mainFrame.getClock()]);

		currentMode.addChild(columnModel.getColumn(mainFrame.data.tempo.cellsPerRow * trackNumber + (shiftIsPressed ? 1 : 0)));

		if(mainFrame.data.effects.engineStore.getSelectedIndex() != 0)
			currentMode.addChild(columnModel.getColumn(mainFrame.data.tempo.cellsPerRow * trackNumber + 1 + (shiftIsPressed ? 1 : 0)));

		tableHeader.addGroup(currentMode);

		// If debugEnabled was true on entry, unusedFlag is true, and this resets the static to
		// false, so later builds configure every column.
		if(AppContext.debugEnabled)
			AppContext.debugEnabled = !unusedFlag;
	}

	/**
	 * Makes columnCount/t groups. With t=2 and 7 columns this gives 3 groups over columns 0-5 and
	 * leaves column 6 ungrouped; longTitles needs at least that group count plus rowOffset
	 * entries.
	 */
	private void setupColumnGroups(JTable table, int rowOffset)
	{
		TableColumnModel columnModel = table.getColumnModel();
		GroupedTableHeader tableHeader = new GroupedTableHeader(columnModel);
		tableHeader.setReorderingAllowed(false);
		tableHeader.setResizingAllowed(true);
		table.setTableHeader(tableHeader);
		int trackNumber = 1;

		if(mainFrame.data.effects.engineStore.getSelectedIndex() != 0)
			trackNumber = 2;

		for(int index = 0; index < table.getColumnCount() / trackNumber; index++)
		{
			ColumnGroup columnGroup =
				new ColumnGroup(mainFrame.data.tempo.longTitles[index + rowOffset]);
			columnGroup.addChild(columnModel.getColumn(index * trackNumber));

			if(mainFrame.data.effects.engineStore.getSelectedIndex() != 0)
				columnGroup.addChild(columnModel.getColumn((index * trackNumber) + 1));

			tableHeader.addGroup(columnGroup);

			if(AppContext.debugEnabled)
				break;
		}
	}

	/**
	 * Returns a <code>JViewport</code> that has the strings in <code>data</code>
	 * listed in its view.
	 */
	private JViewport createStringViewport(String[][] data, CellSource cellSource)
	{
		String[] title = { bundle.getString(decodeString("")) };
		Class[] types =
		{
			(rendererClass == null) ? (rendererClass = Object.class)
			                        : rendererClass
		};
		JViewport viewport = new JViewport();
		viewport.setBackground(Color.white);
		TableModel model = null;
		// The column class is set to rendererClass so the BaseCellRenderer registered below is the
		// one JTable picks for this column.
		model = new TypedTableModel(data, title);
		((TypedTableModel) model).setColumnClasses(types);

		JTable table = new JTable(model);
		// Keeps keyboard focus from moving into the label table.
		table.setFocusable(false);

		Class rc = (rendererClass == null) ? (rendererClass = Object.class)
		                                   : rendererClass;
		table.setDefaultRenderer(rc, new BaseCellRenderer(cellSource));
		// Labels line up with data rows only when the data table uses this same row height.
		table.setRowHeight(SwingUtils.getRowHeight());
		table.setAutoscrolls(false);
		styleTable(table);
		viewport.setView(table);
		// Keeps the computed height but fixes the width at 240 pixels, whatever the label lengths.
		Dimension preferredSize = viewport.getPreferredSize();
		preferredSize.setSize(240, preferredSize.height);
		viewport.setPreferredSize(preferredSize);

		return viewport;
	}

	/**
	 * The null check covers a save that comes before any load.
	 */
	public void onSaveState()
	{
		if(changeListener != null)
			mainFrame.getHost().removeToolBar(changeListener);
	}

	public void onLoadState()
	{
		// Each call replaces the stored toolbar, so a second load without a save in between leaves
		// the earlier toolbar unreachable for removal.
		changeListener = new ModeToolBar(mainFrame);
		mainFrame.getHost().addToolBar(changeListener);
	}

	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError and keeps the original
	 * as its cause.
	 */
	static Class classForName(String name)
	{
		try
		{
			return Class.forName(name);
		}

		catch(ClassNotFoundException ex)
		{
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
		}
	}

	static Class rendererClass;
	protected ResourceBundle bundle; // Language

	// Listener registered on the main frame's mode selector.
	private ModeToolBar changeListener;

	/**
	 * XORs each char with a key that repeats every five positions: index 7 gives 7 % 5 = 2, so it
	 * is XORed with 90. Running it twice returns the input.
	 */
	private static String decodeString(String encodedString)
	{
		char[] chars = encodedString.toCharArray();
		int len = chars.length;
		int i = 0;

		if (i < len) do
		{
			chars[i] ^= ((i % 5 == 0) ? 95 :
			            ((i % 5 == 1) ? 92 :
			            ((i % 5 == 2) ? 90 :
			            ((i % 5 == 3) ? 48 : 51))));
			i++;
		}
		while(i < len);

		return new String(chars);
	}
}
