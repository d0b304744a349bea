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
	private double[][] savedValues;
	static Class columnClass;

	public VolumeTableModel(AppContext context) {
		this.context = context;
		this.savedValues = new double[3][context.project.structure.count];
		this.bundle = ResourceBundle.getBundle(decode(""), Application.getStrings().getLocale());
		this.volumeData = context.project.settings.nodes.find(decode(""));
		this.percentMode = context.project.settings.percentMode;
		this.loadSavedValues();
		context.engineState.addListener(this);
	}

	public void loadSavedValues() {
		boolean flag = TreeTableModel.debugFlag;
		this.formatter = new PercentSuffixVerifier(false);
		int row = 0;

		while (row < this.context.project.structure.count) {
			this.volumeData.values[row] = this.savedValues[this.context.project.settings.scenario][row];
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
		boolean flag = TreeTableModel.debugFlag;
		double ratio = this.computeBaseRatio();
		int row = this.context.project.structure.getLastInputIndex() + 1;

		while (row < this.context.project.structure.count) {
			double baseline = this.context.project.settings.baseline.current().valueAt(row);
			this.volumeData.values[row] = baseline * ratio / 100.0D;
			this.savedValues[this.context.project.settings.scenario][row] = this.volumeData.values[row];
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
		double baseline = this.context.project.settings.baseline.current()
				.valueAt(this.context.project.structure.getBaseIndex());
		if (baseline != 0.0D) {
			ratio = 100.0D * this.volumeData.values[this.context.project.structure.getBaseIndex()] / baseline;
		}

		return ratio;
	}

	public boolean isPercentMode() {
		return this.percentMode;
	}

	public void setPercentMode(boolean percentMode) {
		this.percentMode = percentMode;
		this.context.project.settings.percentMode = this.percentMode;
		if (this.percentMode) {
			this.updatePercentages();
			this.fireTableStructureChanged();
		}

	}

	public Class getColumnClass(int column) {
		return columnClass == null ? (columnClass = classForName(decode(""))) : columnClass;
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
		return this.context.project.structure.count;
	}

	public Object cellValue(int row, int column) {
		double baseline = this.context.project.settings.baseline.current().valueAt(row);
		switch (column) {
		case 0:
			return this.context.project.structure.names[row];
		case 1:
			return this.context.project.format.format(baseline);
		case 2:
			return this.context.project.format.format(this.volumeData.values[row]);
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

	public Object getValueAt(int row, int column) {
		return this.isCellEditable(row, column)
				&& this.volumeData.values[row] == 0.0D
				&& !this.volumeData.states[row] ? ""
				: this.cellValue(row, column);
	}

	public boolean isCellEditable(int row, int column) {
		if (column != 2 && column != 3) {
			return false;
		}
		if (this.percentMode && row > this.context.project.structure.getBaseIndex()) {
			return false;
		}
		return true;
	}

	public void setValueAt(Object value, int row, int column) {
		this.volumeData.states[row] = true;

		try {
			double percent;
			double baseline;
			if (column == 2) {
				this.volumeData.values[row] = this.context.project.format
						.parse(value.toString());
				if (TreeTableModel.debugFlag) {
					percent = this.formatter.parse(value.toString());
					baseline = this.context.project.settings.baseline.current().valueAt(row);
					this.volumeData.values[row] = baseline * percent / 100.0D;
				}
			} else {
				percent = this.formatter.parse(value.toString());
				baseline = this.context.project.settings.baseline.current().valueAt(row);
				this.volumeData.values[row] = baseline * percent / 100.0D;
			}

			this.savedValues[this.context.project.settings.scenario][row] = this.volumeData.values[row];
		} catch (Exception e) {
			;
		}

		if (this.percentMode) {
			this.updatePercentages();
		}

		this.fireTableDataChanged();
	}

	public void save(ZipOutputStream out) {
		boolean flag = TreeTableModel.debugFlag;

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

				while (row < this.context.project.structure.count) {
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

	public void load(ZipFile file) {
		boolean flag = TreeTableModel.debugFlag;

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

			while (row < this.context.project.structure.count) {
				this.volumeData.values[row] = this.savedValues[this.context.project.settings.scenario][row];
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

	public void setValue(int id, Object event) {
		boolean flag = TreeTableModel.debugFlag;
		if (event instanceof ArrayResizer) {
			ArrayResizer resizer = (ArrayResizer) event;
			if (resizer.isExpanding()) {
				int scenario = 0;

				while (scenario < 3) {
					this.savedValues[scenario] = resizer.resizeDoubles(this.savedValues[scenario]);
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
