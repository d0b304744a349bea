/*
 * Builds a panel with an editable event table above a row of add, sort and clear buttons. The
 * table shows an EventTableModel over the given task and rows, and each button passes its click
 * straight to the model, so the model makes every row change. Editors and renderers are chosen by
 * column class. PitchClass cells use a combo box, String cells use the SwingUtils editor and a
 * right-aligned renderer, and Action cells use ActionCellEditor and ActionCellRenderer.
 */
package com.obrebex.sequencer.table;

import com.obrebex.engine.AppContext;
import com.obrebex.fibu.anlagefinanz.dialog.Task;
import com.obrebex.swing.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class TablePanel extends JPanel {

	private JTable table;
	private EventTableModel model;
	private JButton addButton;
	private JButton sortButton;
	private JButton clearButton;
	// Column classes, resolved lazily by name.
	static Class choiceColumnType;
	static Class textColumnType;
	static Class actionColumnType;

	public TablePanel(AppContext app, Task seq, Vector rows) {
		super();
		boolean flag = PitchClass.flag;
		// The four strings become the model's column headings. The rows Vector is passed straight
		// to the model.
		model = new EventTableModel(app, seq, new String[] { decode(""), decode(""), decode(""), decode("") }, rows);
		table = SwingUtils.createDefaultTable();
		table.setModel(model);
		// The combo lists every PitchClass value and cannot be typed into, so a PitchClass cell
		// can only take one of those values.
		JComboBox noteBox = new JComboBox(PitchClass.values());
		noteBox.setEditable(false);
		table.setDefaultEditor(choiceColumnType == null ? (choiceColumnType = PitchClass.class) : choiceColumnType, new DefaultCellEditor(noteBox));
		Class type = textColumnType;
		if (textColumnType == null) type = textColumnType = String.class;

		table.setDefaultEditor(type, SwingUtils.createCellEditor());
		table.setDefaultEditor(actionColumnType == null ? (actionColumnType = Action.class) : actionColumnType, new ActionCellEditor());
		type = actionColumnType;
		if (actionColumnType == null) type = actionColumnType = Action.class;

		table.setDefaultRenderer(type, new ActionCellRenderer());
		// String cells share one renderer, so the alignment set below applies to every String
		// column.
		table.setDefaultRenderer(textColumnType == null ? (textColumnType = String.class) : textColumnType, new DefaultTableCellRenderer() {
			public Component getTableCellRendererComponent(JTable tab, Object val, boolean isSel, boolean hasFoc, int row, int col) {
				// The default label setup for selection and focus colours runs first. The
				// instanceof check limits the changes to label components.
				Component cell = super.getTableCellRendererComponent(tab, val, isSel, hasFoc, row, col);
				if (cell instanceof JLabel) {
					((JLabel) cell).setHorizontalAlignment(4);
					((JLabel) cell).setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 3));
				}

				return cell;
			}
		});
		// The scroll pane shows the table header and scrolls when the rows exceed the preferred
		// size.
		JScrollPane scroller = new JScrollPane(table);
		JPanel buttonPanel = this.createButtonPanel();
		this.setLayout(new BorderLayout(6, 6));
		this.add(scroller, BorderLayout.CENTER);
		this.add(buttonPanel, BorderLayout.SOUTH);
		if (flag) AppContext.debugEnabled = !AppContext.debugEnabled;
	}

	private JPanel createButtonPanel() {
		// One row with any number of columns gives the three buttons equal widths and 6-pixel
		// gaps.
		JPanel bp = new JPanel(new GridLayout(1, 0, 6, 6));
		addButton = new JButton(decode(""));
		// The one-pixel margins keep the buttons small, so the table keeps most of the height.
		addButton.setMargin(new Insets(1, 1, 1, 1));
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				model.addRow();
			}
		});
		bp.add(addButton);
		sortButton = new JButton(decode(""));
		sortButton.setMargin(new Insets(1, 1, 1, 1));
		sortButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				model.sortRows();
			}
		});
		bp.add(sortButton);
		clearButton = new JButton(decode(""));
		clearButton.setMargin(new Insets(1, 1, 1, 1));
		clearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				model.clearRows();
			}
		});
		bp.add(clearButton);
		return bp;
	}

	/**
	 * The preferred size is fixed at 500 by 250 whatever the row count; the scroll pane absorbs
	 * any overflow.
	 */
	public Dimension getPreferredSize() {
		return new Dimension(500, 250);
	}

	/**
	 * Only the table and the add button follow the enabled state. The sort and clear buttons keep
	 * their own state.
	 */
	public void setEnabled(boolean val) {
		super.setEnabled(val);
		table.setEnabled(val);
		addButton.setEnabled(val);
	}

	/**
	 * Wraps ClassNotFoundException in a NoClassDefFoundError, so callers have no checked exception
	 * to handle.
	 */
	static Class loadClass(String string) {
		try {
			return Class.forName(string);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
		}
	}

	// XOR-decodes an obfuscated string literal with a five-value key.
	private static String decode(String s) {
		// Each character is XORed with one of five keys picked by its index mod 5, so applying it
		// twice gives back the input. The outer loop handles one character per pass and returns
		// once pos reaches length, and an empty string comes back empty at once.
		char[] chars = s.toCharArray();
		int length = chars.length;
		int pos = 0;
		boolean checkEnd = length != 1;
		while (true) {
			if (checkEnd) {
				if (pos >= length) return new String(chars);
				checkEnd = false;
				continue;
			}
			char[] target = chars;
			int index = pos;
			while (true) {
				char ch = target[index];
				int key;
				switch (pos % 5) {
				case 0:
					key = 64;
					break;
				case 1:
					key = 49;
					break;
				case 2:
					key = 116;
					break;
				case 3:
					key = 9;
					break;
				default:
					key = 19;
					break;
				}
				target[index] = (char) (ch ^ key);
				++pos;
				if (length != 0) {
					checkEnd = true;
					break;
				}
				target = chars;
				index = length;
			}
		}
	}
}
