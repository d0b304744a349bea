/*
 * Builds a panel with one table over PeakLevelTableModel and one over AverageLevelTableModel in a
 * two-row grid, with an options box holding a checkbox and an apply button beneath them.
 * initialize opens the resource bundle first because every panel builder reads its titles from it,
 * and it creates each model just before the panel that displays it. Pressing the button refreshes
 * both models and writes a localized message through the context's host. The static accessors give
 * the anonymous listener its route to the panel's private fields.
 */
package com.obrebex.f.e.tables;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.swing.SwingUtils;
import com.obrebex.tools.IconCache;

import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;

public class TrackSlotPanel extends javax.swing.JPanel
{

	/**
	 * Loaded in initialize rather than at declaration; every builder method needs it set before it
	 * runs.
	 */
	private ResourceBundle bundle;
	private AppContext program;
	private JCheckBox checkBox;
	private PeakLevelTableModel trackModel;
	private AverageLevelTableModel slotModel;

	/**
	 * Create a panel with two tables and an options area with an apply button.
	 * 
	 * @param program
	 *            the application context
	 */
	public TrackSlotPanel(AppContext program)
	{
		this.program = program;
		initialize();
	}

	private void initialize()
	{
		bundle = ResourceBundle.getBundle(TrackSlotPanel.decodeString(""), Application.getStrings().getLocale());

		javax.swing.JPanel tablesPanel = new javax.swing.JPanel(new java.awt.GridLayout(2, 1, 12, 12));

		trackModel = new PeakLevelTableModel(program);
		tablesPanel.add(createTrackPanel());

		slotModel = new AverageLevelTableModel(program);
		tablesPanel.add(createSlotPanel());

		// createButtonPanel also sets this panel's BorderLayout and outer border, so it must run
		// before the two add calls below that name BorderLayout regions.
		javax.swing.JPanel actionPanel = createButtonPanel();

		add(tablesPanel, java.awt.BorderLayout.CENTER);
		add(actionPanel, java.awt.BorderLayout.SOUTH);
	}

	private javax.swing.JPanel createTrackPanel()
	{
		// A snapshot of the shared static flag, read once per call; the apply button's listener
		// can change AverageLevelTableModel.visible.
		boolean flag = AverageLevelTableModel.visible;
		javax.swing.JPanel panel = new javax.swing.JPanel(new java.awt.BorderLayout());
		panel.setBorder(SwingUtils.createPlainTitledBorder(bundle.getString(TrackSlotPanel.decodeString(""))));

		JTable trackTable = SwingUtils.createTable(true);
		trackTable.setModel(trackModel);
		// Column 0 gets 150 pixels and columns 1 through cellsPerRow get 100 each, so with
		// cellsPerRow = 4 columns 1 to 4 are widened; the model must supply at least cellsPerRow +
		// 1 columns or getColumn fails.
		trackTable.getColumnModel().getColumn(0).setPreferredWidth(150);
		int column = 0;

		while (column < program.data.tempo.cellsPerRow)
		{
			trackTable.getColumnModel().getColumn(column + 1).setPreferredWidth(100);
			++column;
			// When the flag is set, the method returns right after column 1 is widened, before the
			// table is wrapped in a scroll pane and added, so the panel carries only its titled
			// border.
			if (flag) return panel;

			if (flag) break;
		}

		panel.add(new javax.swing.JScrollPane(trackTable));
		return panel;
	}

	private javax.swing.JPanel createSlotPanel()
	{
		// Applies the same column widths and the same flag-dependent early return as
		// createTrackPanel to the table over the average-level model.
		boolean flag = AverageLevelTableModel.visible;
		javax.swing.JPanel panel = new javax.swing.JPanel(new java.awt.BorderLayout());
		panel.setBorder(SwingUtils.createPlainTitledBorder(bundle.getString(TrackSlotPanel.decodeString(""))));

		JTable slotTable = SwingUtils.createTable(true);
		slotTable.setModel(slotModel);
		slotTable.getColumnModel().getColumn(0).setPreferredWidth(150);
		int column = 0;

		while (column < program.data.tempo.cellsPerRow)
		{
			slotTable.getColumnModel().getColumn(column + 1).setPreferredWidth(100);
			++column;
			if (flag) return panel;

			if (flag) break;
		}

		panel.add(new javax.swing.JScrollPane(slotTable));
		return panel;
	}

	private javax.swing.JPanel createButtonPanel()
	{
		javax.swing.JPanel actionPanel = new javax.swing.JPanel(new java.awt.BorderLayout());
		// Zero rows means the single-column grid grows by one row for each option added.
		javax.swing.JPanel optionsPanel = new javax.swing.JPanel(new java.awt.GridLayout(0, 1, 6, 6));
		optionsPanel.setBorder(SwingUtils.createPlainTitledBorder(bundle.getString(TrackSlotPanel.decodeString(""))));
		// Kept in a field so getCheckBox can expose it to other code in the package.
		checkBox = new JCheckBox(bundle.getString(TrackSlotPanel.decodeString("")));
		optionsPanel.add(checkBox);
		actionPanel.add(optionsPanel, java.awt.BorderLayout.CENTER);

		JButton actionButton = new JButton(bundle.getString(TrackSlotPanel.decodeString("")),
				IconCache.getIcon(TrackSlotPanel.decodeString("")));
		actionButton.setToolTipText(bundle.getString(TrackSlotPanel.decodeString("")));
		actionButton.addActionListener(new java.awt.event.ActionListener()
		{

			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				// Read before the refreshes, so the toggle below flips the value as it was when
				// the click began.
				boolean flag = AverageLevelTableModel.visible;
				// Refreshes the average-level model first, then the peak-level one, then logs the
				// message.
				TrackSlotPanel.getSlotModel(TrackSlotPanel.this).refresh();
				TrackSlotPanel.getTrackModel(TrackSlotPanel.this).refresh();
				// The unqualified decodeString here resolves to the listener's own method, whose
				// key values differ from the panel's.
				TrackSlotPanel.getProgram(TrackSlotPanel.this)
						.getHost()
						.logMessage(TrackSlotPanel.getBundle(TrackSlotPanel.this).getString(decodeString("")));

				// A click flips the visible flag only while debugging is enabled; if the flag was
				// false it becomes true, and panels built afterwards take the early return in
				// their table builders.
				if (AppContext.debugEnabled)
				{
					AverageLevelTableModel.visible = !flag;
				}
			}

			// XOR-decodes an obfuscated string literal with a five-value key
			private static String decodeString(String string)
			{
				char[] chars = string.toCharArray();
				int length = chars.length;
				int index = 0;
				// Cycles through five key values by index modulo 5, so index 6 uses the second
				// value.
				if (index < length) do
				{
					int key;
					switch (index % 5)
					{
						case 0:
							key = 58;
							break;
						case 1:
							key = 17;
							break;
						case 2:
							key = 33;
							break;
						case 3:
							key = 1;
							break;
						default:
							key = 82;
					}
					chars[index] = (char)(chars[index] ^ key);
					++index;
				}
				while (index < length);
				return new String(chars);
			}
		});
		javax.swing.JPanel actionPanel2 = new javax.swing.JPanel(new java.awt.BorderLayout());
		actionPanel2.add(actionButton, java.awt.BorderLayout.SOUTH);
		actionPanel.add(actionPanel2, java.awt.BorderLayout.EAST);

		// Runs during initialize, so the outer layout is in place before initialize adds
		// components by region.
		setLayout(new java.awt.BorderLayout(12, 12));
		setBorder(javax.swing.BorderFactory.createEmptyBorder(12, 12, 12, 12));
		return actionPanel;
	}

	/**
	 * Package-level static getters: the anonymous listener reaches the panel's private state only
	 * through these, passing TrackSlotPanel.this.
	 */
	static JCheckBox getCheckBox(TrackSlotPanel panel)
	{
		return panel.checkBox;
	}

	static AppContext getProgram(TrackSlotPanel panel)
	{
		return panel.program;
	}

	static AverageLevelTableModel getSlotModel(TrackSlotPanel panel)
	{
		return panel.slotModel;
	}

	static PeakLevelTableModel getTrackModel(TrackSlotPanel panel)
	{
		return panel.trackModel;
	}

	static ResourceBundle getBundle(TrackSlotPanel panel)
	{
		return panel.bundle;
	}

	// XOR-decodes an obfuscated string literal with a five-value key
	private static String decodeString(String string)
	{
		char[] chars = string.toCharArray();
		int length = chars.length;
		int index = 0;
		// Same five-step key cycle as the listener's method but with the panel's own values.
		if (index < length) do
		{
			int key;
			switch (index % 5)
			{
				case 0:
					key = 62;
					break;
				case 1:
					key = 35;
					break;
				case 2:
					key = 42;
					break;
				case 3:
					key = 44;
					break;
				default:
					key = 31;
			}
			chars[index] = (char)(chars[index] ^ key);
			++index;
		}
		while (index < length);
		return new String(chars);
	}
}
