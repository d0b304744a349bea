/*
 * Backs a four-column Swing table with one row per month: the month title, a total taken from the
 * engine store's current page, a level value held in a ParamNode, and that level as a percentage
 * of the total. Level values are stored per tab in a three-row percents array, and refresh and
 * load copy the selected tab into the node's values. Edits write to both the node and the array.
 * When linking is on, the current month's level is turned into a percent of its total, and that
 * percent is applied to every later month. The model can write its three tab arrays into a zip
 * entry and read them back.
 */
package com.obrebex.grid.table;

import com.obrebex.Application;
import com.obrebex.e.menu.ShiftTarget;
import com.obrebex.e.a.menu.ArrayResizer;
import com.obrebex.engine.AppContext;
import com.obrebex.gui.field.PercentSuffixVerifier;
import com.obrebex.node.ParamNode;
import com.obrebex.tools.xml.XmlElement;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.table.AbstractTableModel;

public class LevelTableModel2 extends AbstractTableModel implements ShiftTarget {

	private AppContext program;
	private ResourceBundle bundle;
	private ParamNode values;
	private boolean linked;
	private PercentSuffixVerifier formatter;
	/**
	 * The first index is the tab (0 to 2, matching the loops in save, load and setValue) and the
	 * second is the month; it holds the same absolute level values that are copied into the node,
	 * not percentages.
	 */
	private double percents[][];
	static Class columnClass;

	public LevelTableModel2(AppContext program) {
		this.program = program;
		// The inner arrays are sized from totalMonths here, and only setValue with an expanding
		// ArrayResizer changes their length later.
		percents = new double[3][program.data.tempo.totalMonths];
		bundle = ResourceBundle.getBundle(decode(""),
				Application.getStrings().getLocale());
		values = program.data.effects.sequenceStore
				.findNode(decode(""));
		linked = program.data.effects.recording;
		// refresh writes into values.values and reads linked, so both must be assigned before this
		// call.
		refresh();

		program.engineState.add(this);
	}

	public void refresh() {
		boolean debug = TreeTableModel.DEBUG;
		formatter = new PercentSuffixVerifier(false);
		// The current page's right total is stored in the selected tab's current month before the
		// copy below, so after the copy the node's current month holds that total.
		percents[program.data.effects.selectedTab][program.data.tempo
				.getCurrentIndex()] = program.data.effects.engineStore.getCurrentPage()
				.rightTotal();
		for (int i = 0; i < program.data.tempo.totalMonths; i++) {
			values.values[i] = percents[program.data.effects.selectedTab][i];
			if (debug) {
				return;
			}
		}
		// applyRelative overwrites the later months, so it has to run after the stored tab has
		// been copied in.
		if (linked) {
			applyRelative();
		}
	}

	private void applyRelative() {
		boolean debug = TreeTableModel.DEBUG;
		// For example, a current total of 200 and a current level of 50 give 25, so a later month
		// with a total of 80 becomes 80 * 25 / 100 = 20.
		double prozent = computePercent();
		// Only months after the current one change, and each result is also written back to the
		// selected tab's array so that save and refresh keep it.
		for (int i = program.data.tempo.getCurrentIndex() + 1; i < program.data.tempo.totalMonths; i++) {
			values.values[i] = (program.data.effects.engineStore.getCurrentPage()
					.rightValue(i)
					* prozent / 100);
			percents[program.data.effects.selectedTab][i] = values.values[i];
			if (debug) {
				return;
			}
		}
		fireTableDataChanged();
	}

	private double computePercent() {
		double sum = program.data.effects.engineStore.getCurrentPage().rightValue(
				program.data.tempo.getCurrentIndex());
		double percent = 0.0;
		// A zero total yields 0 percent instead of a division by zero.
		if (sum != 0.0) {
			percent = 100 * values.values[program.data.tempo.getCurrentIndex()]
					/ sum;
		}
		return percent;
	}

	public boolean getLinked() {
		return linked;
	}

	public void setLinked(boolean v) {
		linked = v;
		// The flag is mirrored into the shared recording field, which the constructor reads as its
		// starting value; turning linking off leaves the values derived while it was on.
		program.data.effects.recording = linked;
		if (linked) {
			applyRelative();
			fireTableStructureChanged();
		}
	}

	public String getPercentText() {
		return formatter.format(computePercent());
	}

	public String getNameText() {
		return program.data.tempo.currentShortTitle();
	}

	public String getValueText() {
		return program.data.midiConfig.formatValue(values.values[program.data.tempo
				.getCurrentIndex()]);
	}

	public String getPercentSumText() {
		double total = program.data.effects.engineStore.getCurrentPage().rightValue(
				program.data.tempo.getCurrentIndex());
		return program.data.midiConfig.formatValue(total);
	}

	public Class getColumnClass(int columnIndex) {
		// String.class is cached lazily in the shared static field, so every column reports
		// String.
		return (columnClass == null ? (columnClass = String.class)
				: columnClass);
	}

	public int getColumnCount() {
		return 4;
	}

	public String getColumnName(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return bundle.getString(decode(""));
		case 1:
			return bundle.getString(decode(""));
		case 2:
			return bundle.getString(decode(""));
		case 3:
			return bundle.getString(decode(""));
		default:
			return "";
		}
	}

	public int getRowCount() {
		return program.data.tempo.totalMonths;
	}

	public Object valueAt(int rowIndex, int columnIndex) {
		double total = program.data.effects.engineStore.getCurrentPage().rightValue(rowIndex);
		switch (columnIndex) {
		case 0:
			return program.data.tempo.shortTitles[rowIndex];
		case 1:
			return program.data.midiConfig.formatValue(total);
		case 2:
			return program.data.midiConfig.formatValue(values.values[rowIndex]);
		case 3:
			double val = 0.0;
			if (total != 0.0) {
				// The same rule as computePercent, but for any row: a level of 30 over a total of
				// 120 shows 25.
				val = 100 * values.values[rowIndex] / total;
			}
			return formatter.format(val);
		default:
			return "";
		}
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		// Only editable level cells are blanked: a zero that was never entered (its flag is false)
		// shows as an empty string.
		if (isCellEditable(rowIndex, columnIndex)) {
			if (values.values[rowIndex] == 0.0 && !values.valueFlags[rowIndex])
				return "";
		}

		return valueAt(rowIndex, columnIndex);
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Only the two level columns can be edited; the current month is always locked, and while
		// linked every later month is locked too, because applyRelative derives those months.
		if (columnIndex != 2 && columnIndex != 3) {
			return false;
		} else if (rowIndex == program.data.tempo.getCurrentIndex()) {
			return false;
		} else if (linked && rowIndex > program.data.tempo.getCurrentIndex()) {
			return false;
		}
		return true;
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// The flag is set before parsing, so input that fails to parse still marks the row as
		// entered and stops getValueAt from blanking it, while the old value stays in place.
		values.valueFlags[rowIndex] = true;
		try {
			if (columnIndex == 2) { // level (value)
				values.values[rowIndex] = program.data.midiConfig.parseValue(aValue
						.toString());
				percents[program.data.effects.selectedTab][rowIndex] = values.values[rowIndex];
				if (TreeTableModel.DEBUG) {
					double val = formatter.parse(aValue.toString());
					double total = program.data.effects.engineStore.getCurrentPage()
							.rightValue(rowIndex);
					values.values[rowIndex] = total * val / 100;
				}
			} else { // column 3: level (percent)
				// A percent entry is converted back to an absolute level; for example, 40 percent
				// of a total of 250 stores 100.
				double val = formatter.parse(aValue.toString());
				double total = program.data.effects.engineStore.getCurrentPage().rightValue(
						rowIndex);
				values.values[rowIndex] = total * val / 100;
				percents[program.data.effects.selectedTab][rowIndex] = values.values[rowIndex];
			}
		} catch (Exception ex) {
		}
		fireTableDataChanged();
	}

	/**
	 * Writes a header line, then for each of the three tabs a group line, one line per month with
	 * its stored level, and a closing line, then a footer line; load reads this back as nested
	 * elements.
	 */
	public void save(ZipOutputStream zos) {
		try {
			zos.putNextEntry(new ZipEntry(decode("")));
			PrintWriter pw = new PrintWriter(zos);
			pw.println(decode(""));
			boolean debug = TreeTableModel.DEBUG;
			for (int i = 0; i < 3; i++) {
				pw.println(decode(""));
				if (debug) {
					return;
				}
				for (int j = 0; j < program.data.tempo.totalMonths; j++) {
					pw.println(decode("") + percents[i][j] + decode(""));
				}
				pw.println(decode(""));
			}
			pw.println(decode(""));
			// The writer is flushed but not closed, because closing a PrintWriter closes the zip
			// stream it wraps, which belongs to the caller.
			pw.flush();
		} catch (Exception ex) {
			ex.printStackTrace(System.err);
		}
	}

	/**
	 * Expects a root with three children, one per tab, each holding one child per month; month
	 * children beyond the array length are ignored, and each attribute read passes 0 as its
	 * fallback.
	 */
	public void load(ZipFile zf) {
		boolean debug = TreeTableModel.DEBUG;
		double val;
		try {
			InputStream is = zf.getInputStream(new ZipEntry(decode("")));
			XmlElement xmlLevels = new XmlElement();
			xmlLevels.parse(new InputStreamReader(is));
			// An exception part way through, such as fewer than three tab children, is printed,
			// and the tabs already read keep their new values.
			for (int i = 0; i < 3; i++) {
				XmlElement xmlIt = (XmlElement) xmlLevels.getChildren()
						.elementAt(i);
				if (debug) {
					break;
				}
				for (int j = 0; j < xmlIt.getChildCount(); j++) {
					if (j >= percents[i].length) {
						break;
					}
					XmlElement xmlJ = (XmlElement) xmlIt.getChildren()
							.elementAt(j);
					val = 0;
					val = xmlJ.getDouble(decode(""), val);
					percents[i][j] = val;
				}
			}
			// Only the selected tab is copied into the node, after all three tabs have been read.
			for (int j = 0; j < program.data.tempo.totalMonths; j++) {
				values.values[j] = percents[program.data.effects.selectedTab][j];
				if (debug) {
					return;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace(System.err);
		}
	}

	// interface ShiftTarget

	public int getCount() {
		return 2910;
	}

	public void setValue(int index, Object param) {
		boolean debug = TreeTableModel.DEBUG;

		// An expanding resizer grows each tab's array. Any ArrayResizer fires a structure change,
		// and every call then refreshes the node from the stored arrays.
		if (param instanceof ArrayResizer) {
			ArrayResizer resizer = (ArrayResizer) param;
			if (resizer.isExpanding()) {
				for (int i = 0; i < 3; i++) {
					percents[i] = resizer.resizeDouble(percents[i]);
					if (debug)
						return;
				}
			}
			fireTableStructureChanged();
		}
		refresh();
		fireTableDataChanged();
	}

	@Override
	public int[] getValues() {
		return null;
	}

	static Class<?> classForName(String argv0) {
		try {
			return Class.forName(argv0);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	private static String decode(String s) {
		char[] chars = s.toCharArray();
		int i = 0;
		// each character is XORed with a key that cycles every five positions
		if (i < chars.length) do {
			int key;
			switch (i % 5) {
			case 0:
				key = 94;
				break;
			case 1:
				key = 64;
				break;
			case 2:
				key = 61;
				break;
			case 3:
				key = 75;
				break;
			default:
				key = 37;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		return new String(chars);
	}
}
