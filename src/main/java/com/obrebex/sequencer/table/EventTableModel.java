/*
 * Table model for a list of ScheduledEvent rows with four columns: track, index, weight and a
 * remove action. The Vector passed in is stored and changed directly, so the caller sees every
 * add, remove, clear and edit. Each change, except sorting, fires a table event and then calls
 * sequence.execute(), so the task runs again on the new rows. Column 3 hands out an Action per
 * row, which ActionCellEditor shows as a button that calls removeRow.
 */
package com.obrebex.sequencer.table;

import com.obrebex.engine.AppContext;
import com.obrebex.fibu.anlagefinanz.dialog.ScheduledEvent;
import com.obrebex.fibu.anlagefinanz.dialog.Task;
import com.obrebex.swing.SwingUtils;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

class EventTableModel extends AbstractTableModel {

	private AppContext app;
	private Task sequence;
	private Vector rows;
	private String[] columnNames;
	private Class[] columnClasses;
	// Column classes, resolved lazily by name.
	static Class choiceColumnType;
	static Class textColumnType;
	static Class actionColumnType;

	public EventTableModel(AppContext app, Task seq, String[] columnNames, Vector rows) {
		super();
		boolean flag = PitchClass.flag;
		columnClasses = new Class[] { choiceColumnType == null ? (choiceColumnType = PitchClass.class) : choiceColumnType, textColumnType == null ? (textColumnType = String.class) : textColumnType,
				textColumnType == null ? (textColumnType = String.class) : textColumnType, actionColumnType == null ? (actionColumnType = Action.class) : actionColumnType, };
		this.app = app;
		this.sequence = seq;
		this.columnNames = columnNames;
		this.rows = rows;
		if (AppContext.debugEnabled) PitchClass.flag = !flag;
	}

	/**
	 * Goes ahead only if SwingUtils.confirm returns true; after the removal the structure event
	 * makes the table rebuild its rows.
	 */
	private void removeRow(int index) {
		if (!SwingUtils.confirm((JFrame) null, decode(""))) return;
		rows.remove(index);
		this.fireTableStructureChanged();
		sequence.execute();
	}

	/**
	 * The new row uses pitch class 0, the current tempo year and weight 0.0, and it goes at the
	 * end whatever the sort order.
	 */
	public void addRow() {
		rows.addElement(new ScheduledEvent(PitchClass.of(0), app.data.tempo.currentYear, 0.0));
		this.fireTableStructureChanged();
		sequence.execute();
	}

	/**
	 * Sorting only reorders the rows, so a data-changed event is enough, and the task is not run
	 * again.
	 */
	public void sortRows() {
		Collections.sort(rows);
		this.fireTableDataChanged();
	}

	public void clearRows() {
		if (!SwingUtils.confirm((JFrame) null, decode(""))) return;
		rows.clear();
		this.fireTableStructureChanged();
		sequence.execute();
	}

	public int getRowCount() {
		return rows == null ? 0 : rows.size();
	}

	/**
	 * Fixed at four, which matches columnClasses; columnNames must have at least four entries or
	 * getColumnName throws.
	 */
	public int getColumnCount() {
		return 4;
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}

	public Class getColumnClass(int column) {
		return columnClasses[column];
	}

	public boolean isCellEditable(int row, int column) {
		return true;
	}

	public Object getValueAt(final int row, int column) {
		ScheduledEvent entry = (ScheduledEvent) rows.get(row);
		switch (column) {
		case 0:
			return entry.getTrack();
		case 1:
			return Integer.toString(entry.getIndex());
		case 2:
			return app.data.midiConfig.formatValue(entry.getWeight());
		case 3:
			// The row index is captured when the action is built, so the button deletes the row
			// that held that index at that moment; a new action is built on each call.
			AbstractAction remove = new AbstractAction() {
				public void actionPerformed(ActionEvent evt) {
					removeRow(row);
				}
			};
			remove.putValue(decode(""), decode(""));
			return remove;
		default:
			return null;
		}
	}

	/**
	 * Column 0 needs a PitchClass; columns 1 and 2 take any object and parse its trimmed
	 * toString(). The labelled blocks route column 0 to setTrack, column 1 to the integer parse
	 * and column 2 to the weight parse.
	 */
	public void setValueAt(Object value, int row, int column) {
		boolean flag = PitchClass.flag;
		// The last column only holds the remove action.
		if (column == 3) return;
		ScheduledEvent entry = (ScheduledEvent) rows.get(row);
		if (value == null) return;
		done: {
			parseWeight: {
				switch (column) {
				case 0:
					entry.setTrack((PitchClass) value);
					if (flag) break;
					break done;
				case 1:
					break;
				case 2:
					break parseWeight;
				default:
					break done;
				}

				// For example, " 12 " sets the index to 12, while "abc" throws
				// NumberFormatException and leaves the index as it was.
				try {
					entry.setIndex(Integer.parseInt(value.toString().trim()));
					break done;
				} catch (NumberFormatException e) {
					if (!flag) break done;
				}
			}

			// Unlike the index, a weight that fails to parse is not kept: any exception sets it to
			// 0.0.
			try {
				entry.setWeight(app.data.midiConfig.parseValue(value.toString().trim()));
			} catch (Exception e) {
				entry.setWeight(0.0);
			}
		}

		this.fireTableDataChanged();
		sequence.execute();
	}

	/**
	 * Wraps ClassNotFoundException in NoClassDefFoundError with the cause attached, so callers get
	 * an unchecked error.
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
					key = 88;
					break;
				case 1:
					key = 118;
					break;
				case 2:
					key = 111;
					break;
				case 3:
					key = 97;
					break;
				default:
					key = 90;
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
