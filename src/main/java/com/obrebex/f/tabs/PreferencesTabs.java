/*
 * Tabbed preferences page for the TabPage interface: a PreferencesPanel tab followed by three
 * MemoryTreePanel tabs, one per stored memory. A boolean[4] kept in context.memory records which
 * tabs were opened, and the tab change listener updates it. The constructor restores that array
 * and the tab index saved in a TabSetting, and reset() writes the index back. isModified() walks
 * the visited flags, and save(), which load() also runs, stores the general panel and fires an
 * event.
 */
package com.obrebex.f.tabs;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.swing.Fonts;
import com.obrebex.ui.tabs.TabPage;
import com.obrebex.ui.tabs.TabSetting;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A JPanel with the tabs necessary for configuring the preferences.
 */

public class PreferencesTabs extends JPanel implements TabPage
{
	private AppContext context;
	private ResourceBundle bundle; // Language
	private PreferencesPanel generalPanel;
	private MemoryTreePanel firstPanel;
	private MemoryTreePanel secondPanel;
	private MemoryTreePanel thirdPanel;
	private final JTabbedPane tabbedPane = new JTabbedPane();
	private boolean[] tabsVisited;

	public PreferencesTabs(AppContext context)
	{
		this.context = context;
		bundle = ResourceBundle.getBundle(decodeString(""), Application.getStrings().getLocale()); // Language

		//** START SETTINGS LOAD **//
		tabsVisited = (boolean[]) context.memory.get(decodeString(""));

		// A missing or wrong-sized array is rebuilt with tab 0 marked visited, since that tab
		// shows first.
		if(tabsVisited == null || 4 != tabsVisited.length)
		{
			tabsVisited = new boolean[4];
			tabsVisited[0] = true;
			context.memory.set(decodeString(""), tabsVisited);
		}

		// Must follow the array setup: adding the first tab selects it and fires the listener,
		// which indexes tabsVisited.
		buildTabs();

		TabSetting tabSetting = context.memory.getTabSetting(decodeString(""));

		if(tabSetting != null)
			if(tabSetting.selectedIndex < tabbedPane.getTabCount())
				tabbedPane.setSelectedIndex(tabSetting.selectedIndex);

		//** END SETTINGS LOAD **//
	}

	private void buildTabs()
	{
		firstPanel = new MemoryTreePanel(context, context.memory.preferences.options.getFirstMemory());
		secondPanel = new MemoryTreePanel(context, context.memory.preferences.options.getSecondMemory());
		thirdPanel = new MemoryTreePanel(context, context.memory.preferences.options.getThirdMemory());
		tabbedPane.setFont(Fonts.titleFont);
		tabbedPane.addChangeListener(new ChangeListener()
			{
				public void stateChanged(ChangeEvent event)
				{
					boolean unusedFlag = AbstractTablePanel2.loopBreak;

					// The bounds check skips index -1, which means no selection.
					if(tabbedPane.getSelectedIndex() != -1
					   && tabbedPane.getSelectedIndex() < tabsVisited.length)
						tabsVisited[tabbedPane.getSelectedIndex()] = true;

					// With loopBreak false, each tab focuses only its own tree; with it true, tab
					// 1 falls through and focuses all three trees in turn. Tab 0 needs no focus
					// call.
					switch(tabbedPane.getSelectedIndex())
					{
					case 1:
						firstPanel.focusTree();
						if(!unusedFlag)
							return;
						// fall through

					case 2:
						secondPanel.focusTree();
						if(!unusedFlag)
							return;
						// fall through

					case 3:
						thirdPanel.focusTree();
						break;
					}
				}
			});

		generalPanel = new PreferencesPanel(context);
		tabbedPane.addTab(bundle.getString(decodeString("")), generalPanel);
		tabbedPane.addTab(bundle.getString(decodeString("")), firstPanel);
		tabbedPane.addTab(bundle.getString(decodeString("")), secondPanel);
		tabbedPane.addTab(bundle.getString(decodeString("")), thirdPanel);
		setLayout(new BorderLayout());
		add(tabbedPane, decodeString(""));	
	}

	public JComponent getComponent()
	{
		return this;
	}

	public void load()
	{
		save();
	}

	public void save()
	{
		generalPanel.save();
		String s = decodeString("");
		context.events.fire(1699, s);
	}

	/**
	 * Unless loopBreak is set, returns false and selects the first tab not yet visited; otherwise
	 * it returns tabsVisited[0] straight away. All tabs visited gives true.
	 */
	public boolean isModified()
	{
		boolean unusedFlag = AbstractTablePanel2.loopBreak;

		if(4 != tabsVisited.length)
			return true;

		for(int index = 0; index < tabsVisited.length; index++)
		{
			if(unusedFlag)
				return tabsVisited[index];

			if(!tabsVisited[index])
			{
				tabbedPane.setSelectedIndex(index);
				return false;
			}
		}

		return true;
	}

	public void reset()
	{
		TabSetting tabSetting = context.memory.getTabSetting(decodeString(""));
		
		// The first call creates and registers the setting under its key.
		if(tabSetting == null)
		{
			tabSetting = new TabSetting();
			tabSetting.tabKey = decodeString("");
			context.memory.addTabSetting(tabSetting);
		}

		tabSetting.selectedIndex = tabbedPane.getSelectedIndex();
	}

	public void close()
	{
	}

	/**
	 * The same five-position XOR scheme, with this class's key.
	 */
	private static String decodeString(String encodedString)
	{
		char[] chars = encodedString.toCharArray();
		int len = chars.length;
		int i = 0;

		if (i < len) do
		{
			chars[i] ^= ((i % 5 == 0) ? 68 :
			            ((i % 5 == 1) ? 116 :
			            ((i % 5 == 2) ? 43 :
			            ((i % 5 == 3) ? 17 : 91))));
			i++;
		}
		while(i < len);

		return new String(chars);
	}
}
