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
		this.bundle = ResourceBundle.getBundle(SettingsTabScreen.decodeString7(""), Application.getStrings().getLocale());
		mainFrame.data.effects.rightTrackStore.refresh();
		mainFrame.data.effects.leftTrackStore.refresh();
		buildTabs();
	}

	private void buildTabs()
	{
		mainScrollPane = createModelPane(mainFrame.data.effects.leftTrackStore, mainFrame.data.effects.leftTrackStore,
				mainFrame.data.effects.leftTrackStore);

		int factor = mainFrame.data.effects.engineStore.getSelectedIndex() == 0
				? 1
				: 2;

		if (mainFrame.getPosition() != 0)
		{
			firstModel = new OffsetTableModel(mainFrame.data.effects.rightTrackStore, mainFrame.data.effects.rightTrackStore, 0,
					mainFrame.getPosition() * factor);
			firstScrollPane = createScrollPane(firstModel, 0, mainFrame.data.effects.rightTrackStore);
			String title = mainFrame.getPosition() > 1
					? bundle.getString(SettingsTabScreen.decodeString7(""))
					: bundle.getString(SettingsTabScreen.decodeString7(""));
			addTab(title, firstScrollPane);
		}

		addTab(mainFrame.data.tempo.longTitles[mainFrame.getClock()], mainScrollPane);

		if (mainFrame.getSize() > 0)
		{
			secondModel = new OffsetTableModel(mainFrame.data.effects.rightTrackStore, mainFrame.data.effects.rightTrackStore,
					mainFrame.getPosition() * factor + factor, mainFrame.getSize() * factor);
			secondScrollPane = createScrollPane(secondModel, mainFrame.getPosition() + 1,
					mainFrame.data.effects.rightTrackStore);
			String title = mainFrame.getSize() > 1
					? bundle.getString(SettingsTabScreen.decodeString7(""))
					: bundle.getString(SettingsTabScreen.decodeString7(""));
			addTab(title, secondScrollPane);
		}
	}

	@Override
	public void applyChanges()
	{
		mainFrame.engineState.dispatch(2099, SettingsTabScreen.decodeString7(""));
	}

	@Override
	public void onSaveState()
	{
		super.onSaveState();

		if (secondModel != null) secondModel.detach();
		if (firstModel != null) firstModel.detach();

		if (mainScrollPane != null)
		{
			ScrollPosition sp = mainFrame.data.findItem(SettingsTabScreen.decodeString7(""));
			if (sp == null)
			{
				sp = new ScrollPosition();
				sp.key = SettingsTabScreen.decodeString7("");
				mainFrame.data.addItem(sp);
			}
			sp.savePosition(mainScrollPane);
		}
		if (firstScrollPane != null)
		{
			ScrollPosition sp = mainFrame.data.findItem(SettingsTabScreen.decodeString7(""));
			if (sp == null)
			{
				sp = new ScrollPosition();
				sp.key = SettingsTabScreen.decodeString7("");
				mainFrame.data.addItem(sp);
			}
			sp.savePosition(firstScrollPane);
		}
		if (secondScrollPane != null)
		{
			ScrollPosition sp = mainFrame.data.findItem(SettingsTabScreen.decodeString7(""));
			if (sp == null)
			{
				sp = new ScrollPosition();
				sp.key = SettingsTabScreen.decodeString7("");
				mainFrame.data.addItem(sp);
			}
			sp.savePosition(secondScrollPane);
		}
	}

	@Override
	public void onLoadState()
	{
		super.onLoadState();

		ScrollPosition sp = mainFrame.data.findItem(SettingsTabScreen.decodeString7(""));
		if (sp != null && mainScrollPane != null)
		{
			sp.restorePosition(mainScrollPane);
		}
		sp = mainFrame.data.findItem(SettingsTabScreen.decodeString7(""));
		if (sp != null && firstScrollPane != null)
		{
			sp.restorePosition(firstScrollPane);
		}
		sp = mainFrame.data.findItem(SettingsTabScreen.decodeString7(""));
		if (sp != null && secondScrollPane != null)
		{
			sp.restorePosition(secondScrollPane);
		}
	}

	// XOR-decodes an obfuscated string literal with a five-value key
	private static String decodeString7(String string)
	{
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
