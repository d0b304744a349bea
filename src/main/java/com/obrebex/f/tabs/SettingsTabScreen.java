/*
 * Shows tabbed table views around one selected period: an optional tab for earlier periods, a tab
 * over the main table for the current period, and an optional tab for following periods, each in a
 * scroll pane. The constructor sets the bundle and refreshes both tables before buildTabs, which
 * reads period counts from the application context and slices the detail table into
 * OffsetTableModel windows. onSaveState detaches those windows and records each pane's scroll
 * position under its own key, and onLoadState restores the positions of the panes that were built.
 */
package com.obrebex.f.tabs;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.table.model.OffsetTableModel;
import com.obrebex.ui.tabs.ScrollPosition;

import java.util.ResourceBundle;

public class SettingsTabScreen extends AbstractTablePanel2
{

	private javax.swing.JScrollPane mainScrollPane;
	private OffsetTableModel firstModel;
	private javax.swing.JScrollPane firstScrollPane;
	private OffsetTableModel secondModel;
	private javax.swing.JScrollPane secondScrollPane;

	public SettingsTabScreen(AppContext program)
	{
		super(program, 63);
		// Set after super returns, so the superclass constructor cannot see this bundle; buildTabs
		// reads its tab titles from it.
		this.bundle = ResourceBundle.getBundle(SettingsTabScreen.decodeString7(""), Application.getStrings().getLocale());
		// Both tables are refreshed before any tab or offset model is created from them.
		program.data.tables.detailTable.refresh();
		program.data.tables.mainTable.refresh();
		buildTabs();
	}

	private void buildTabs()
	{
		mainScrollPane = createScrollPane(program.data.tables.mainTable, program.data.tables.mainTable,
				program.data.tables.mainTable);

		// Rows per period: 1 when the option value is 0, otherwise 2.
		int factor = program.data.tables.option.getValue() == 0
				? 1
				: 2;

		if (program.getPreviousCount() != 0)
		{
			// A window over the detail table that starts at row 0 and spans previousCount * factor
			// rows; with 3 previous periods and factor 2 it covers rows 0 to 5.
			firstModel = new OffsetTableModel(program.data.tables.detailTable, program.data.tables.detailTable, 0,
					program.getPreviousCount() * factor);
			firstScrollPane = createScrollPane(firstModel, 0, program.data.tables.detailTable);
			// A count above 1 selects the first bundle key and any other count the second,
			// choosing between two title wordings.
			String title = program.getPreviousCount() > 1
					? bundle.getString(SettingsTabScreen.decodeString7(""))
					: bundle.getString(SettingsTabScreen.decodeString7(""));
			addTab(title, firstScrollPane);
		}

		// Tabs appear in add order: earlier periods, then the current period labelled from
		// zeitraum.labels, then following periods.
		addTab(program.data.zeitraum.labels[program.getPeriodIndex()], mainScrollPane);

		if (program.getFollowingCount() > 0)
		{
			// Starts past the earlier periods plus one period's rows: with 3 previous periods,
			// factor 2 and 2 following periods, the offset is 3*2+2 = 8 and the span is 2*2 = 4
			// rows.
			secondModel = new OffsetTableModel(program.data.tables.detailTable, program.data.tables.detailTable,
					program.getPreviousCount() * factor + factor, program.getFollowingCount() * factor);
			secondScrollPane = createScrollPane(secondModel, program.getPreviousCount() + 1,
					program.data.tables.detailTable);
			String title = program.getFollowingCount() > 1
					? bundle.getString(SettingsTabScreen.decodeString7(""))
					: bundle.getString(SettingsTabScreen.decodeString7(""));
			addTab(title, secondScrollPane);
		}
	}

	@Override
	public void applyChanges()
	{
		// This class does no apply work of its own beyond this single delegated call.
		program.actions.perform(2099, SettingsTabScreen.decodeString7(""));
	}

	@Override
	public void onSaveState()
	{
		super.onSaveState();

		// Both offset windows are detached before positions are saved; either one is null when its
		// tab was not built.
		if (secondModel != null) secondModel.detach();
		if (firstModel != null) firstModel.detach();

		if (mainScrollPane != null)
		{
			// When no entry exists for this pane's key, a new one is created and registered so the
			// next load finds it.
			ScrollPosition sp = program.data.findScrollPosition(SettingsTabScreen.decodeString7(""));
			if (sp == null)
			{
				sp = new ScrollPosition();
				sp.key = SettingsTabScreen.decodeString7("");
				program.data.addScrollPosition(sp);
			}
			sp.savePosition(mainScrollPane);
		}
		if (firstScrollPane != null)
		{
			ScrollPosition sp = program.data.findScrollPosition(SettingsTabScreen.decodeString7(""));
			if (sp == null)
			{
				sp = new ScrollPosition();
				sp.key = SettingsTabScreen.decodeString7("");
				program.data.addScrollPosition(sp);
			}
			sp.savePosition(firstScrollPane);
		}
		if (secondScrollPane != null)
		{
			ScrollPosition sp = program.data.findScrollPosition(SettingsTabScreen.decodeString7(""));
			if (sp == null)
			{
				sp = new ScrollPosition();
				sp.key = SettingsTabScreen.decodeString7("");
				program.data.addScrollPosition(sp);
			}
			sp.savePosition(secondScrollPane);
		}
	}

	@Override
	public void onLoadState()
	{
		super.onLoadState();

		// A pane is restored only when both a saved entry and the pane exist, so a tab that was
		// not built in this session is skipped.
		ScrollPosition sp = program.data.findScrollPosition(SettingsTabScreen.decodeString7(""));
		if (sp != null && mainScrollPane != null)
		{
			sp.restorePosition(mainScrollPane);
		}
		sp = program.data.findScrollPosition(SettingsTabScreen.decodeString7(""));
		if (sp != null && firstScrollPane != null)
		{
			sp.restorePosition(firstScrollPane);
		}
		sp = program.data.findScrollPosition(SettingsTabScreen.decodeString7(""));
		if (sp != null && secondScrollPane != null)
		{
			sp.restorePosition(secondScrollPane);
		}
	}

	// XOR-decodes an obfuscated string literal with a five-value key
	private static String decodeString7(String string)
	{
		// The key value is chosen by index modulo 5 and repeats every five characters.
		char[] chars = string.toCharArray();
		int length = chars.length;
		int index = 0;
		if (index < length) do
		{
			int key;
			switch (index % 5)
			{
				case 0:
					key = 91;
					break;
				case 1:
					key = 9;
					break;
				case 2:
					key = 94;
					break;
				case 3:
					key = 39;
					break;
				default:
					key = 105;
			}
			chars[index] = (char)(chars[index] ^ key);
			++index;
		}
		while (index < length);
		return new String(chars);
	}
}
