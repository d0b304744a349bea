/*
 * Four-column, read-only table model that flattens each selected entry of context.data.sampleBank
 * into labelled rows for an info table. Three parallel Vectors hold, per row, the cell texts, a
 * type code per cell and a row-span value; buildRows fills them in lockstep so index i means the
 * same row in each. The constructor builds the rows and registers the model with
 * context.engineState; setValue rebuilds them, signals a structure change and asks the controller
 * to recompute row heights. getCellStyle turns each cell's type into font and spanning, and
 * getColumnIndices supplies fixed column widths.
 */
package com.obrebex.gui.info;

import com.obrebex.swing.table.CellStyle;
import com.obrebex.swing.table.CellStyleSource;
import com.obrebex.e.menu.ShiftTarget;
import com.obrebex.engine.AppContext;
import com.obrebex.ui.common.Fonts;
import com.obrebex.ui.common.IntOperation;
import com.obrebex.ui.common.RowFlags;
import com.obrebex.locale.LocaleProfile;
import com.obrebex.ui.dialog.TableEntry;

import java.awt.Color;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class DetailTableModel
	extends AbstractTableModel
	implements IntOperation, RowFlags, ShiftTarget, CellStyleSource
{

	private AppContext context;
	private String localeKey;

	/**
	 * Told to recompute row heights after every rebuild, since span and text change row sizes.
	 */
	protected EqualWidthPrintTable controller;

	/**
	 * rows, cellColors and rowSpans must always have the same size; every add below touches all
	 * three.
	 */
	protected Vector rows;
	protected Vector cellColors;
	protected Vector rowSpans;

	/**
	 * Single-element array handed out by getValues; callers get this array itself.
	 */
	protected int[] eventIds = new int[] { 1399 };
	/**
	 * Null until getColumnClass first runs, then String.class for every column.
	 */
	static Class columnClass;

	public DetailTableModel(AppContext context, EqualWidthPrintTable controller, String localeKey) {
		this.context = context;
		this.controller = controller;
		this.localeKey = localeKey;
		buildRows();

		// Registration follows buildRows, so the rows exist before any setValue callback can
		// arrive.
		context.engineState.add(this);
	}

	// Rebuilds the cell texts, cell types and row kinds from the visible entries.
	protected void buildRows() {
		
		// localeKey must map to an index of LocaleProfile.locales for the labels to load in that
		// language.
		ResourceBundle res = ResourceBundle.getBundle(decodeText(""), LocaleProfile.locales[LocaleProfile.indexOf(this.localeKey)]);
		
		// Fresh vectors on each rebuild, starting at capacity 10 and growing by 10, so no rows
		// from an earlier build survive.
		rows = new Vector(10, 10);
		cellColors = new Vector(10, 10);
		rowSpans = new Vector(10, 10);
		for (int entryIndex = 0; entryIndex < this.context.data.sampleBank.size(); ++entryIndex) {
			TableEntry entry = this.context.data.sampleBank.getEntry(entryIndex);
			if (entry.selected) {
				// The separator test uses the bank index, so a selected entry at index 0 never
				// gets one; separator cells hold null and type -1.
				if (entryIndex != 0) {
					// empty separator row between two entries
					String[] separatorRow = new String[4];
					int[] separatorTypes = new int[] { -1, -1, -1, -1 };
					this.rows.add(separatorRow);
					this.cellColors.add(separatorTypes);
					this.rowSpans.add(new Integer(2));
				}

				if (!entry.path.trim().equals("")) {
					String[] headingRow = new String[] { res.getString(decodeText("")), entry.path,
							entry.path, entry.path };
					// Type 1 marks the bold caption and type 3 a value spanning columns 1 to 3;
					// the value is repeated in each covered cell.
					int[] headingTypes = new int[] { 1, 3, 3, 3 };
					this.rows.add(headingRow);
					this.cellColors.add(headingTypes);
					this.rowSpans.add(new Integer(1));
				}

				if (!entry.file.trim().equals("")) {
					String[] nameRow = new String[] { res.getString(decodeText("")), entry.file, entry.file,
							entry.file };
					int[] nameTypes = new int[] { 1, 3, 3, 3 };
					this.rows.add(nameRow);
					this.cellColors.add(nameTypes);
					this.rowSpans.add(new Integer(0));
				}

				if (entry.keys != null && entry.keys.length != 0) {
					// One value row per key; the caption is numbered only when there are several
					// keys, e.g. three keys give captions ending in 1, 2 and 3. entry.values must
					// be at least as long as entry.keys.
					for (int valueIndex = 0; valueIndex < entry.keys.length; ++valueIndex) {
						String[] valueRow = new String[] {
								res.getString(decodeText("")) + (entry.keys.length > 1 ? " " + Integer.toString(valueIndex + 1) : ""),
								entry.keys[valueIndex].toString(), entry.keys[valueIndex].toString(),
								entry.keys[valueIndex].toString() };
						int[] valueTypes = new int[] { 1, 3, 3, 3 };
						this.rows.add(valueRow);
						this.cellColors.add(valueTypes);
						this.rowSpans.add(new Integer(0));
						if (!entry.values[valueIndex].trim().equals("")) {
							String[] detailRow = new String[] { res.getString(decodeText("")),
									entry.values[valueIndex], entry.values[valueIndex], entry.values[valueIndex] };
							int[] detailTypes = new int[] { 1, 3, 3, 3 };
							this.rows.add(detailRow);
							this.cellColors.add(detailTypes);
							this.rowSpans.add(new Integer(0));
						}
					}
				}

				// Joins description and title with a space; when both are blank the lone space is
				// dropped, yet the text row is still added.
				String text = entry.description.lookup(this.localeKey) + " " + entry.title.lookup(this.localeKey);
				if (text.trim().equals("")) {
					text = "";
				}

				String[] textRow = new String[] { res.getString(decodeText("")), text, text, text };
				int[] textTypes = new int[] { 1, 3, 3, 3 };
				this.rows.add(textRow);
				this.cellColors.add(textTypes);
				this.rowSpans.add(new Integer(0));
				if (!entry.name.trim().equals("")) {
					String[] descriptionRow = new String[] { res.getString(decodeText("")), entry.name,
							entry.name, entry.name };
					int[] descriptionTypes = new int[] { 1, 3, 3, 3 };
					this.rows.add(descriptionRow);
					this.cellColors.add(descriptionTypes);
					this.rowSpans.add(new Integer(0));
				}

				if (!entry.subtitle.lookup(this.localeKey).trim().equals("")) {
					String[] detailRow = new String[] { res.getString(decodeText("")),
							entry.subtitle.lookup(this.localeKey), entry.subtitle.lookup(this.localeKey),
							entry.subtitle.lookup(this.localeKey) };
					int[] detailTypes = new int[] { 1, 3, 3, 3 };
					this.rows.add(detailRow);
					this.cellColors.add(detailTypes);
					this.rowSpans.add(new Integer(0));
				}

				// The date and time pair needs both values; types {1, 2, 1, 2} put two
				// caption/value pairs side by side without spanning.
				if (!entry.dateLabel.lookup(this.localeKey).trim().equals("") && !entry.timeLabel.lookup(this.localeKey).trim().equals("")) {
					String[] pairRow = new String[] { res.getString(decodeText("")), entry.dateLabel.lookup(this.localeKey),
							res.getString(decodeText("")), entry.timeLabel.lookup(this.localeKey) };
					int[] pairTypes = new int[] { 1, 2, 1, 2 };
					this.rows.add(pairRow);
					this.cellColors.add(pairTypes);
					this.rowSpans.add(new Integer(0));
				}

				// Packs up to two caption/value pairs per row. Example: size and type present fill
				// columns 0 to 3 and the row is flushed at column 4, then source starts a new row
				// and is flushed by the column != 0 check; with only type and source, both share
				// one row.
				int column = 0;
				String[] gridRow = new String[4];
				int[] gridTypes = new int[4];
				if (!entry.sizeLabel.lookup(this.localeKey).trim().equals("")) {
					gridRow[column] = res.getString(decodeText(""));
					gridTypes[column] = 1;
					gridRow[column + 1] = entry.sizeLabel.lookup(this.localeKey);
					gridTypes[column + 1] = 2;
					column += 2;
				}

				if (!entry.typeLabel.lookup(this.localeKey).equals("")) {
					gridRow[column] = res.getString(decodeText(""));
					gridTypes[column] = 1;
					gridRow[column + 1] = entry.typeLabel.lookup(this.localeKey);
					gridTypes[column + 1] = 2;
					column += 2;
				}

				if (column == 4) {
					this.rows.add(gridRow);
					this.cellColors.add(gridTypes);
					this.rowSpans.add(new Integer(0));
					column = 0;
					gridRow = new String[4];
					gridTypes = new int[4];
				}

				if (!entry.sourceLabel.lookup(this.localeKey).equals("")) {
					gridRow[column] = res.getString(decodeText(""));
					gridTypes[column] = 1;
					gridRow[column + 1] = entry.sourceLabel.lookup(this.localeKey);
					gridTypes[column + 1] = 2;
					column += 2;
				}

				if (column != 0) {
					this.rows.add(gridRow);
					this.cellColors.add(gridTypes);
					this.rowSpans.add(new Integer(0));
				}

				// Resets the buffer so url, author and version pack into rows of their own after
				// the remark rows.
				column = 0;
				gridRow = new String[4];
				gridTypes = new int[4];
				if (!entry.targetLabel.lookup(this.localeKey).trim().equals("")) {
					String[] remarkRow = new String[] { res.getString(decodeText("")),
							entry.targetLabel.lookup(this.localeKey), entry.targetLabel.lookup(this.localeKey),
							entry.targetLabel.lookup(this.localeKey) };
					int[] remarkTypes = new int[] { 1, 3, 3, 3 };
					this.rows.add(remarkRow);
					this.cellColors.add(remarkTypes);
					this.rowSpans.add(new Integer(0));
				}

				if (!entry.noteLabel.lookup(this.localeKey).trim().equals("")) {
					String[] extraRemarkRow = new String[] { res.getString(decodeText("")),
							entry.noteLabel.lookup(this.localeKey), entry.noteLabel.lookup(this.localeKey),
							entry.noteLabel.lookup(this.localeKey) };
					int[] extraRemarkTypes = new int[] { 1, 3, 3, 3 };
					this.rows.add(extraRemarkRow);
					this.cellColors.add(extraRemarkTypes);
					this.rowSpans.add(new Integer(0));
				}

				if (!entry.url.trim().equals("")) {
					gridRow[column] = res.getString(decodeText(""));
					gridTypes[column] = 1;
					gridRow[column + 1] = entry.url;
					gridTypes[column + 1] = 2;
					column += 2;
				}

				if (!entry.author.trim().equals("")) {
					gridRow[column] = res.getString(decodeText(""));
					gridTypes[column] = 1;
					gridRow[column + 1] = entry.author;
					gridTypes[column + 1] = 2;
					column += 2;
				}

				// Same packing as the first group: url and author fill a row, version starts the
				// next one.
				if (column == 4) {
					this.rows.add(gridRow);
					this.cellColors.add(gridTypes);
					this.rowSpans.add(new Integer(0));
					column = 0;
					gridRow = new String[4];
					gridTypes = new int[4];
				}

				if (!entry.version.trim().equals("")) {
					gridRow[column] = res.getString(decodeText(""));
					gridTypes[column] = 1;
					gridRow[column + 1] = entry.version;
					gridTypes[column + 1] = 2;
					column += 2;
				}

				if (column != 0) {
					this.rows.add(gridRow);
					this.cellColors.add(gridTypes);
					this.rowSpans.add(new Integer(0));
				}

				if (!entry.hintLabel.lookup(this.localeKey).trim().equals("")) {
					String[] messageRow = new String[] { res.getString(decodeText("")),
							entry.hintLabel.lookup(this.localeKey), entry.hintLabel.lookup(this.localeKey),
							entry.hintLabel.lookup(this.localeKey) };
					// Type 4 is styled like type 3 in getCellStyle: small font spanning columns 1
					// to 3.
					int[] messageTypes = new int[] { 1, 4, 4, 4 };
					this.rows.add(messageRow);
					this.cellColors.add(messageTypes);
					this.rowSpans.add(new Integer(0));
				}

				if (!entry.errorLabel.lookup(this.localeKey).trim().equals("")) {
					String[] messageRow = new String[] { res.getString(decodeText("")),
							entry.errorLabel.lookup(this.localeKey), entry.errorLabel.lookup(this.localeKey),
							entry.errorLabel.lookup(this.localeKey) };
					int[] messageTypes = new int[] { 1, 4, 4, 4 };
					this.rows.add(messageRow);
					this.cellColors.add(messageTypes);
					this.rowSpans.add(new Integer(0));
				}

				if (!entry.warningLabel.lookup(this.localeKey).trim().equals("")) {
					String[] messageRow = new String[] { res.getString(decodeText("")),
							entry.warningLabel.lookup(this.localeKey), entry.warningLabel.lookup(this.localeKey),
							entry.warningLabel.lookup(this.localeKey) };
					int[] messageTypes = new int[] { 1, 4, 4, 4 };
					this.rows.add(messageRow);
					this.cellColors.add(messageTypes);
					this.rowSpans.add(new Integer(0));
				}

				if (!entry.infoLabel.lookup(this.localeKey).trim().equals("")) {
					String[] messageRow = new String[] { res.getString(decodeText("")),
							entry.infoLabel.lookup(this.localeKey), entry.infoLabel.lookup(this.localeKey),
							entry.infoLabel.lookup(this.localeKey) };
					int[] messageTypes = new int[] { 1, 4, 4, 4 };
					this.rows.add(messageRow);
					this.cellColors.add(messageTypes);
					this.rowSpans.add(new Integer(0));
				}
			}
		}

	}

	public int getRowCount() {
		return this.rows.size();
	}

	public Class getColumnClass(int column) {
		return columnClass == null ? (columnClass = String.class) : columnClass;
	}

	public int getColumnCount() {
		return 4;
	}

	public Object getValueAt(int row, int column) {
		// Returns null for separator cells, whose text array is never filled.
		return ((String[]) rows.elementAt(row))[column];
	}

	/**
	 * Returns the raw type code of a cell, the same value getCellStyle switches on.
	 */
	public int apply(int row, int column) {
		return ((int[]) cellColors.elementAt(row))[column];
	}

	/**
	 * Returns the value stored per row: 2 for separators, 1 for the path row and 0 for the others.
	 */
	public int getRowSpan(int row) {
		return ((Integer) rowSpans.elementAt(row)).intValue();
	}

	public int getIndent(int row) {
		return 0;
	}

	public int getRowHeight2(int row) {
		return 0;
	}

	public int[] getValues() {
		return this.eventIds;
	}

	public int getCount() {
		return 9500;
	}

	/**
	 * Ignores both arguments and rebuilds everything; a structure change makes the table refresh
	 * its columns and rows before the controller measures new heights.
	 */
	public void setValue(int value, Object source) {
		buildRows();
		fireTableStructureChanged();
		this.controller.updateRowHeights();
	}

	/**
	 * Every cell starts unselectable, left-aligned (2 is SwingConstants.LEFT), black on white with
	 * a small inset. Example: in a pair row, column 2 has type 1 and gets the bold font without
	 * spanning; types 3 and 4 span three columns from column 1.
	 */
	public CellStyle getCellStyle(int row, int column) {
		CellStyle style = new CellStyle();
		style.selectable = false;
		style.cellBorder = BorderFactory.createEmptyBorder(1, 3, 1, 3);
		style.horizontalAlignment = 2;
		style.setForeground(Color.black);
		style.type = 3;
		style.setBackground(Color.white);
		switch (((int[]) cellColors.elementAt(row))[column]) {
		case -1:
		case 0:
			style.font = Fonts.smallFont;
			break;
		case 1:
			style.font = Fonts.smallBoldFont;
			break;
		case 2:
			style.font = Fonts.smallFont;
			break;
		case 3:
		case 4:
			style.font = Fonts.smallFont;
			style.spans = true;
			style.spanStart = 1;
			style.spanCount = 3;
		}

		return style;
	}

	public int[] getColumnIndices() {
		// Returns a new array on each call: 60 and 75 pixels alternating, 270 in total across the
		// four columns.
		int[] widths = new int[this.getColumnCount()];
		widths[0] = 60;
		widths[1] = 75;
		widths[2] = 60;
		widths[3] = 75;
		return widths;
	}

	public TableModel getTableModel() {
		return this;
	}

	public int getRowCount2() {
		return 2;
	}

	static Class loadClass(String className) {
		// Keeps the ClassNotFoundException as the cause of the NoClassDefFoundError it throws.
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	// XORs each character with a repeating five-value key
	private static String decodeText(final String text) {
		// Works on the copy from toCharArray, so the input is unchanged; running a result through
		// again gives back the original text.
		final char[] charArray = text.toCharArray();
		int length = charArray.length;
		int index = 0;
		if (index < length) do {
			int key;
			switch (index % 5) {
			case 0:
				key = 6;
				break;
			case 1:
				key = 119;
				break;
			case 2:
				key = 67;
				break;
			case 3:
				key = 107;
				break;
			default:
				key = 126;
				break;
			}
			charArray[index] = (char) (charArray[index] ^ key);
			index++;
		} while (index < length);
		return new String(charArray);
	}
}
