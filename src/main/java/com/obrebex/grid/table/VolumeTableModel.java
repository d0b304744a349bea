/*
 * Table model for editing a per-month series held in a ParamNode. Column 0 shows month titles,
 * column 1 a baseline from the current engine page, column 2 the stored value, and column 3 that
 * value as a percentage of the baseline. Three scenario series live in savedValues, and
 * loadSavedValues copies the one chosen by effects.selectedTab into the node. In percent mode,
 * months after the current index are derived from the current month's ratio and cannot be edited.
 * The model adds itself to engineState, reacts to ArrayResizer events by resizing the series, and
 * saves or loads all three series as one zip entry.
 */
package com.obrebex.grid.table;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.e.menu.ShiftTarget;
import com.obrebex.e.a.menu.ArrayResizer;
import com.obrebex.node.ParamNode;
import com.obrebex.gui.field.PercentSuffixVerifier;
import com.obrebex.tools.xml.XmlElement;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.table.AbstractTableModel;

public class VolumeTableModel extends AbstractTableModel implements ShiftTarget {
	
	private AppContext context;
	private ResourceBundle bundle;
	private ParamNode volumeData;
	private boolean percentMode;
	private PercentSuffixVerifier formatter;
	/**
	 * Indexed [scenario][month]. Each of the three rows starts as long as totalMonths at
	 * construction and is grown only by setValue on an expanding ArrayResizer.
	 */
	private double[][] savedValues;
	static Class columnClass;

	public VolumeTableModel(AppContext context) {
		this.context = context;
		// Must exist before loadSavedValues copies from it; every value starts at 0.0.
		this.savedValues = new double[3][context.data.tempo.totalMonths];
		this.bundle = ResourceBundle.getBundle(decode(""), Application.getStrings().getLocale());
		// The node whose values and valueFlags arrays this table reads and writes.
		this.volumeData = context.data.effects.sequenceStore.findNode(decode(""));
		// Percent mode is mirrored in effects.muted, and setPercentMode writes it back there.
		this.percentMode = context.data.effects.muted;
		this.loadSavedValues();
		context.engineState.add(this);
	}

	/**
	 * Rebuilds the percent formatter, copies the selected scenario into the node, and in percent
	 * mode recomputes the later months. It requires selectedTab to be 0, 1 or 2 and the node's
	 * values array to hold at least totalMonths entries.
	 */
	public void loadSavedValues() {
		boolean flag = TreeTableModel.DEBUG;
		this.formatter = new PercentSuffixVerifier(false);
		int row = 0;

		while (row < this.context.data.tempo.totalMonths) {
			this.volumeData.values[row] = this.savedValues[this.context.data.effects.selectedTab][row];
			++row;
			if (flag) {
				return;
			}

			if (flag) {
				break;
			}
		}

		if (this.percentMode) {
			this.updatePercentages();
		}

	}

	protected void updatePercentages() {
		boolean flag = TreeTableModel.DEBUG;
		// Applies the current month's value-to-baseline ratio to each later month's baseline.
		// Example: a current baseline of 200 and value of 50 give a ratio of 25, so a later month
		// with baseline 80 gets 80 * 25 / 100 = 20.
		double ratio = this.computeBaseRatio();
		// Starts one past the current index, so the current and earlier months keep their entered
		// values.
		int row = this.context.data.tempo.getCurrentIndex() + 1;

		while (row < this.context.data.tempo.totalMonths) {
			double baseline = this.context.data.effects.engineStore.getCurrentPage().valueDifference(row);
			this.volumeData.values[row] = baseline * ratio / 100.0D;
			// Writing into savedValues too keeps the derived values when the tab changes or the
			// series is saved.
			this.savedValues[this.context.data.effects.selectedTab][row] = this.volumeData.values[row];
			++row;
			if (flag) {
				return;
			}

			if (flag) {
				break;
			}
		}

		this.fireTableDataChanged();
	}

	private double computeBaseRatio() {
		double ratio = 0.0D;
		double baseline = this.context.data.effects.engineStore.getCurrentPage()
				.valueDifference(this.context.data.tempo.getCurrentIndex());
		// A zero baseline leaves the ratio at 0, so later months become 0 instead of dividing by
		// zero.
		if (baseline != 0.0D) {
			ratio = 100.0D * this.volumeData.values[this.context.data.tempo.getCurrentIndex()] / baseline;
		}

		return ratio;
	}

	public boolean isPercentMode() {
		return this.percentMode;
	}

	/**
	 * Turning percent mode on recomputes and fires a structure change. Turning it off keeps the
	 * current values and fires nothing.
	 */
	public void setPercentMode(boolean percentMode) {
		this.percentMode = percentMode;
		this.context.data.effects.muted = this.percentMode;
		if (this.percentMode) {
			this.updatePercentages();
			this.fireTableStructureChanged();
		}

	}

	public Class getColumnClass(int column) {
		return columnClass == null ? (columnClass = String.class) : columnClass;
	}

	public int getColumnCount() {
		return 4;
	}

	public String getColumnName(int column) {
		switch (column) {
		case 0:
			return this.bundle.getString(decode(""));
		case 1:
			return this.bundle.getString(decode(""));
		case 2:
			return this.bundle.getString(decode(""));
		case 3:
			return this.bundle.getString(decode(""));
		default:
			return "";
		}
	}

	public int getRowCount() {
		return this.context.data.tempo.totalMonths;
	}

	/**
	 * Unformatted cell content. The percent column shows 0 when the month's baseline is zero.
	 */
	public Object cellValue(int row, int column) {
		double baseline = this.context.data.effects.engineStore.getCurrentPage().valueDifference(row);
		switch (column) {
		case 0:
			return this.context.data.tempo.shortTitles[row];
		case 1:
			return this.context.data.midiConfig.formatValue(baseline);
		case 2:
			return this.context.data.midiConfig.formatValue(this.volumeData.values[row]);
		case 3:
			double percent = 0.0D;
			if (baseline != 0.0D) {
				percent = 100.0D * this.volumeData.values[row] / baseline;
			}

			return this.formatter.format(percent);
		default:
			return "";
		}
	}

	/**
	 * Editable cells holding 0 whose valueFlags entry is unset show blank. Untouched months
	 * therefore look empty, while an entered zero is displayed.
	 */
	public Object getValueAt(int row, int column) {
		return this.isCellEditable(row, column)
				&& this.volumeData.values[row] == 0.0D
				&& !this.volumeData.valueFlags[row] ? ""
				: this.cellValue(row, column);
	}

	public boolean isCellEditable(int row, int column) {
		if (column != 2 && column != 3) {
			return false;
		}
		// Months after the current index are locked in percent mode because updatePercentages
		// overwrites them.
		if (this.percentMode && row > this.context.data.tempo.getCurrentIndex()) {
			return false;
		}
		return true;
	}

	public void setValueAt(Object value, int row, int column) {
		// Set before parsing, so even a rejected entry stops a zero month from showing blank.
		this.volumeData.valueFlags[row] = true;

		try {
			double percent;
			double baseline;
			// Column 2 takes an absolute value. Column 3 takes a percentage of the month's
			// baseline, so 30 on a baseline of 150 stores 45.
			if (column == 2) {
				this.volumeData.values[row] = this.context.data.midiConfig
						.parseValue(value.toString());
				if (TreeTableModel.DEBUG) {
					percent = this.formatter.parse(value.toString());
					baseline = this.context.data.effects.engineStore.getCurrentPage().valueDifference(row);
					this.volumeData.values[row] = baseline * percent / 100.0D;
				}
			} else {
				percent = this.formatter.parse(value.toString());
				baseline = this.context.data.effects.engineStore.getCurrentPage().valueDifference(row);
				this.volumeData.values[row] = baseline * percent / 100.0D;
			}

			// Reached only when parsing succeeds. A failed parse leaves the old value, yet the
			// recomputation and change event below still run.
			this.savedValues[this.context.data.effects.selectedTab][row] = this.volumeData.values[row];
		} catch (Exception e) {
			;
		}

		if (this.percentMode) {
			this.updatePercentages();
		}

		this.fireTableDataChanged();
	}

	/**
	 * Writes one zip entry: an opening line, then for each of the three scenarios an opening line,
	 * one line per month with its saved value between two decoded strings, and a closing line,
	 * then a final closing line. The writer is flushed but not closed, leaving the caller's zip
	 * stream open. Errors are printed to System.err.
	 */
	public void save(ZipOutputStream out) {
		boolean flag = TreeTableModel.DEBUG;

		try {
			out.putNextEntry(new ZipEntry(decode("")));
			PrintWriter writer = new PrintWriter(out);
			writer.println(decode(""));
			int scenario = 0;

			while (scenario < 3) {
				writer.println(decode(""));
				if (flag) {
					return;
				}

				int row = 0;

				while (row < this.context.data.tempo.totalMonths) {
					writer.println(decode("")
							+ this.savedValues[scenario][row] + decode(""));
					++row;
					if (flag) {
						break;
					}

					if (flag) {
						break;
					}
				}

				writer.println(decode(""));
				++scenario;
				if (flag) {
					break;
				}
			}

			writer.println(decode(""));
			writer.flush();
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}

	}

	/**
	 * Parses the entry with XmlElement and expects the root's first three children to be
	 * scenarios, each holding one child per month. It reads each month's double with 0.0 as the
	 * default, then copies the selected scenario into the node. No table event is fired and
	 * percentages are not recomputed. A missing scenario raises an exception that is printed to
	 * System.err.
	 */
	public void load(ZipFile file) {
		boolean flag = TreeTableModel.DEBUG;

		try {
			InputStream input = file.getInputStream(new ZipEntry(decode("")));
			XmlElement root = new XmlElement();
			root.parse(new InputStreamReader(input));
			int scenario = 0;

			while (scenario < 3) {
				XmlElement scenarioElement = (XmlElement) root.getChildren().elementAt(scenario);
				if (flag) {
					break;
				}

				int row = 0;

				// stored rows beyond the current row count are ignored
				while (row < scenarioElement.getChildCount()
						&& row < this.savedValues[scenario].length) {
					XmlElement rowElement = (XmlElement) scenarioElement.getChildren().elementAt(row);
					this.savedValues[scenario][row] = rowElement
							.getDouble(decode(""), 0.0D);
					++row;
					if (flag) {
						break;
					}
				}

				++scenario;
			}

			int row = 0;

			while (row < this.context.data.tempo.totalMonths) {
				this.volumeData.values[row] = this.savedValues[this.context.data.effects.selectedTab][row];
				++row;
				if (flag) {
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}

	}

	public int getCount() {
		return 2635;
	}

	/**
	 * An expanding ArrayResizer grows all three series through resizeDouble, and any ArrayResizer
	 * fires a structure change; a shrinking one leaves savedValues at its current length. Every
	 * event then reloads the selected scenario and fires a data change.
	 */
	public void setValue(int id, Object event) {
		boolean flag = TreeTableModel.DEBUG;
		if (event instanceof ArrayResizer) {
			ArrayResizer resizer = (ArrayResizer) event;
			if (resizer.isExpanding()) {
				int scenario = 0;

				while (scenario < 3) {
					this.savedValues[scenario] = resizer.resizeDouble(this.savedValues[scenario]);
					++scenario;
					if (flag) {
						return;
					}

					if (flag) {
						break;
					}
				}
			}

			this.fireTableStructureChanged();
		}

		this.loadSavedValues();
		this.fireTableDataChanged();
	}

	public int[] getValues() {
		return null;
	}

	/**
	 * Rethrows ClassNotFoundException as a NoClassDefFoundError, keeping the original exception as
	 * its cause.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) (new NoClassDefFoundError())
					.initCause(e);
		}
	}

	// XOR-descrambles an embedded string
	private static String decode(String value) {
		// This class's own five-key variant of the repeating XOR, applied to its file names, keys
		// and bundle strings.
		char[] chars = value.toCharArray();
		int index = 0;

		if (index < chars.length) do {
			int key;
			switch (index % 5) {
			case 0:
				key = 42;
				break;
			case 1:
				key = 91;
				break;
			case 2:
				key = 59;
				break;
			case 3:
				key = 80;
				break;
			default:
				key = 88;
				break;
			}

			chars[index] = (char) (chars[index] ^ key);
			index++;
		} while (index < chars.length);

		return new String(chars);
	}
}
