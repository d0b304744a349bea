/*
 * Shows two TreeTableModel instances side by side as one read-only six-column table: columns 0–2
 * come from the left model and 3–5 from the right. The constructor loads localized headers, then
 * buildRows collects each model's row labels through StringConfig.lookup with the project file
 * name. It pads the shorter side with empty strings and appends each model's last row last, so
 * both label lists have the same length and the final merged row pairs the two last rows.
 * getValueAt and getTableCellRendererComponent both map merged rows back to source rows and shift
 * source columns by offset * 2.
 */
package com.obrebex.grid.table;

import java.awt.Component;
import java.util.ResourceBundle;
import java.util.Vector;

import com.obrebex.engine.AppContext;
import com.obrebex.locale.StringConfig;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * Being its own TableCellRenderer lets it pass each cell to the left or right source renderer
 * using source row and column numbers. Those renderers then see the coordinates they would get in
 * their own table.
 */
class MergedTableModel extends DefaultTableModel implements TableCellRenderer {
	
	private AppContext context;
	private ResourceBundle bundle;
	private TreeTableModel leftModel;
	private TreeTableModel rightModel;
	private TableCellRenderer leftRenderer;
	private TableCellRenderer rightRenderer;
	/**
	 * Column shift into the source models. On the left, merged column c reads source column c +
	 * offset * 2, so with offset 1 merged columns 1 and 2 read source columns 3 and 4.
	 */
	private int offset;
	private String[] headers;
	/**
	 * Set by buildRows to the padded list length, max(leftCount, rightCount) + 1.
	 */
	private int rowCount;
	private Vector leftValues;
	/**
	 * Index of the left model's last row (size - 1), which is also how many rows precede it.
	 */
	private int leftCount;
	private Vector rightValues;
	private int rightCount;
	/**
	 * Blank component shared by every padded cell that has no source row to render.
	 */
	private JLabel emptyLabel;
	/**
	 * Lazily filled with String.class on the first getColumnClass call and shared by all
	 * instances.
	 */
	static Class columnClass;

	public MergedTableModel(AppContext context, TreeTableModel leftModel, TreeTableModel rightModel, TableCellRenderer leftRenderer, TableCellRenderer rightRenderer, int offset) {
		this.rowCount = 0;
		this.emptyLabel = new JLabel();
		this.context = context;
		// The bundle is loaded for the context's locale, so the six headers follow the project
		// language.
		this.bundle = ResourceBundle.getBundle(decode(""), context.locale.getLocale());
		this.headers = new String[]{this.bundle.getString(decode("")), this.bundle.getString(decode("")),
						this.bundle.getString(decode("")), this.bundle.getString(decode("")),
						this.bundle.getString(decode("")),
						this.bundle.getString(decode(""))};
		this.leftModel = leftModel;
		this.rightModel = rightModel;
		this.leftRenderer = leftRenderer;
		this.rightRenderer = rightRenderer;
		this.offset = offset;
		// Must run after both models are assigned, since it reads their rows.
		this.buildRows();
	}

	// Both sides get the same number of rows; the last entry of each side is kept as the final row.
	private void buildRows() {
		// The loops below run to completion only when TreeTableModel.DEBUG is false; when it is
		// true they break or return after a single step.
		boolean flag = TreeTableModel.DEBUG;
		this.leftValues = new Vector(10, 10);
		this.rightValues = new Vector(10, 10);
		// Every row except the last is collected here; the last one is appended separately after
		// padding.
		this.leftCount = this.leftModel.rows.size() - 1;
		int leftRow = 0;

		while (true) {
			// Example: 4 left rows and 2 right rows give leftCount 3 and rightCount 1. That yields
			// three left labels and one right label, then two right pads, then each last label,
			// for two lists of 4 and rowCount 4.
			if (leftRow < this.leftCount) {
				this.leftValues
						.add(((StringConfig) this.leftModel.rows
								.elementAt(leftRow))
								.lookup(this.context.data.projectFile.getName()));
				++leftRow;
				if (flag) {
					break;
				}

				if (!flag) {
					continue;
				}
			}

			this.rightCount = this.rightModel.rows.size() - 1;
			break;
		}

		int rightRow = 0;

		while (true) {
			padding: {
				if (rightRow < this.rightCount) {
					this.rightValues.add(((StringConfig) this.rightModel.rows.elementAt(rightRow)).lookup(this.context.data.projectFile.getName()));
					++rightRow;
					if (flag) {
						break padding;
					}

					if (!flag) {
						continue;
					}
				}

				// Only one padding loop adds entries, depending on which side is shorter, and with
				// equal counts neither does. The break after right padding skips the left-pad
				// loop.
				if (this.leftCount > this.rightCount) {
					int pad = 0;

					while (pad < this.leftCount - this.rightCount) {
						this.rightValues.add("");
						++pad;
						if (flag) {
							return;
						}

						if (flag) {
							break;
						}
					}

					if (!flag) {
						break;
					}
				}
			}

			int pad = 0;

			while (pad < this.rightCount - this.leftCount) {
				this.leftValues.add("");
				++pad;
				if (flag) {
					return;
				}

				if (flag) {
					break;
				}
			}
			break;
		}

		// Adding the last source rows after padding keeps them aligned as the merged table's final
		// row, whatever the two row counts are.
		this.leftValues.add(((StringConfig) this.leftModel.rows.elementAt(this.leftCount)).lookup(this.context.data.projectFile.getName()));
		this.rightValues.add(((StringConfig) this.rightModel.rows.elementAt(this.rightCount)).lookup(this.context.data.projectFile.getName()));
		this.rowCount = this.leftValues.size();
	}

	public Class getColumnClass(int column) {
		return columnClass == null ? (columnClass = String.class) : columnClass;
	}

	public int getColumnCount() {
		return 6;
	}

	public String getColumnName(int column) {
		return this.headers[column];
	}

	public int getRowCount() {
		return this.rowCount;
	}

	public Object getValueAt(int row, int column) {
		switch (column) {
		case 0:
			return this.leftValues.elementAt(row);
		case 1:
		case 2:
			// The merged last row always reads the source's last row, and padded rows read "".
			// Example: leftCount 1 and rowCount 4 map row 0 to source row 0, rows 1–2 to "", and
			// row 3 to source row 1.
			if (row == this.rowCount - 1) {
				return this.leftModel.getValueAt(this.leftCount,
						column + this.offset * 2);
			} else if (row < this.leftCount) {
				return this.leftModel.getValueAt(row,
						column + this.offset * 2);
			}

			return "";
		case 3:
			return this.rightValues.elementAt(row);
		case 4:
		case 5:
			if (row == this.rowCount - 1) {
				// Right-hand columns subtract 3 first, so merged column 4 reads source column 1 +
				// offset * 2.
				return this.rightModel.getValueAt(this.rightCount, column - 3
						+ this.offset * 2);
			} else if (row < this.rightCount) {
				return this.rightModel.getValueAt(row, column - 3
						+ this.offset * 2);
			}

			return "";
		default:
			return null;
		}
	}

	/**
	 * Nothing in the merged view can be edited.
	 */
	public boolean isCellEditable(int row, int column) {
		return false;
	}

	/**
	 * Uses the same row mapping as getValueAt. The label columns 0 and 3 pass source column 0, so
	 * the source renderer formats them as its own first column.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		switch (column) {
		case 0:
			if (row == this.rowCount - 1) {
				return this.leftRenderer.getTableCellRendererComponent(table,
						value, isSelected, hasFocus, this.leftCount, 0);
			} else if (row < this.leftCount) {
				return this.leftRenderer.getTableCellRendererComponent(table,
						value, isSelected, hasFocus, row, 0);
			}
			// Padded rows leave the switch and receive emptyLabel, so the source renderer is never
			// asked about a row it lacks.
			break;
		case 1:
		case 2:
			if (row == this.rowCount - 1) {
				return this.leftRenderer.getTableCellRendererComponent(table,
						value, isSelected, hasFocus, this.leftCount, column + this.offset * 2);
			} else if (row < this.leftCount) {
				return this.leftRenderer.getTableCellRendererComponent(table,
						value, isSelected, hasFocus, row, column + this.offset * 2);
			}
			break;
		case 3:
			if (row == this.rowCount - 1) {
				return this.rightRenderer.getTableCellRendererComponent(table,
						value, isSelected, hasFocus, this.rightCount, 0);
			} else if (row < this.rightCount) {
				return this.rightRenderer.getTableCellRendererComponent(table,
						value, isSelected, hasFocus, row, 0);
			}
			break;
		case 4:
		case 5:
			if (row == this.rowCount - 1) {
				return this.rightRenderer.getTableCellRendererComponent(table,
						value, isSelected, hasFocus, this.rightCount, column - 3 + this.offset * 2);
			} else if (row < this.rightCount) {
				return this.rightRenderer.getTableCellRendererComponent(table,
						value, isSelected, hasFocus, row, column - 3 + this.offset * 2);
			}
		}

		return this.emptyLabel;
	}

	/**
	 * Wraps the checked ClassNotFoundException in a NoClassDefFoundError that keeps the original
	 * exception as its cause.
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
		// Uses the same repeating five-key XOR as the renderer's helper but with its own keys, so
		// strings in this class decode correctly only through this method.
		char[] chars = value.toCharArray();
		int index = 0;

		if (index < chars.length) do {
			int key;
			switch (index % 5) {
			case 0:
				key = 81;
				break;
			case 1:
				key = 9;
				break;
			case 2:
				key = 30;
				break;
			case 3:
				key = 85;
				break;
			default:
				key = 30;
				break;
			}

			chars[index] = (char) (chars[index] ^ key);
			index++;
		} while (index < chars.length);

		return new String(chars);
	}
}
