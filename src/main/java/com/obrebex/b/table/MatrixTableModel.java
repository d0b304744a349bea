/*
 * Builds a 23-row table model whose columns come in groups of three per month, with the month
 * count taken from tempo.totalMonths. Fixed rows are filled from the session's effect stores, and
 * subtotal, sum and running rows are derived from them. The constructor runs initColumnNames,
 * initRows, computeMatrix and recalculate in that order; computeMatrix must come before
 * recalculate because it looks up the ParamNodes that recalculate reads and writes. Edits through
 * setValueAt, loading through loadFrom and resize requests through setValue all end in
 * recalculate, which refreshes totals and notifies table listeners. loadFrom and setValue also
 * call showWarning, which reports months whose row 22 value is negative.
 */
package com.obrebex.b.table;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.e.menu.ShiftTarget;
import com.obrebex.e.a.menu.ArrayResizer;
import com.obrebex.gui.dialog.DialogInfo;
import com.obrebex.locale.LocaleProfile;
import com.obrebex.locale.StringConfig;
import com.obrebex.levels.Levels;
import com.obrebex.node.ParamNode;
import com.obrebex.node.VolumeNode;
import com.obrebex.tools.xml.XmlElement;

import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class MatrixTableModel
extends AbstractTableModel
implements ShiftTarget
{
	private AppContext sessionRef;
	/**
	 * This runs before the constructor body, so the bundles already exist when initColumnNames and
	 * initRows read them.
	 */
	private ResourceBundle[] bundles = LocaleProfile.loadBundles(unscrambleText(""));
	/**
	 * These are set by computeMatrix. rootNode and thirdNode are written back per month by
	 * recalculate, and secondNode feeds the per-month deltas in computeMatrix.
	 */
	private ParamNode rootNode;
	private ParamNode secondNode;
	private ParamNode thirdNode;
	private int columnCount;
	private String[] columnNames;
	/**
	 * Indexed by row 0..22 and by column month*3+sub, where sub-columns 0 and 1 hold entries and
	 * sub-column 2 holds results; month 2 uses cells 6, 7 and 8.
	 */
	private double[][] values;
	/**
	 * Holds row 7's sub-column 2 for each month and is rebuilt on every recalculate.
	 */
	private double[] totals;
	/**
	 * Indexed by row and by column % 3. Only row 16 sub-columns 0 and 1 and row 18 sub-column 1
	 * are true, and isCellEditable still locks the position's column group.
	 */
	private boolean[][] editable = new boolean[][]{new boolean[]{false, false, false}, new boolean[]{false, false, false}, new boolean[]{false, false, false}, new boolean[]{false, false, false}, new boolean[]{false, false, false}, new boolean[]{false, false, false}, new boolean[]{false, false, false}, new boolean[]{false, false, false}, new boolean[]{false, false, false}, new boolean[]{false, false, false}, new boolean[]{false, false, false}, new boolean[]{false, false, false}, new boolean[]{false, false, false}, new boolean[]{false, false, false}, new boolean[]{false, false, false}, new boolean[]{false, false, false}, new boolean[]{true, true, false}, new boolean[]{false, false, false}, new boolean[]{false, true, false}, new boolean[]{false, false, false}, new boolean[]{false, false, false}, new boolean[]{false, false, false}, new boolean[]{false, false, false}};
	/**
	 * rowDefs and rowTypes run in parallel: entry i holds the label map and the display type of
	 * row i, and rows is an array copy of rowDefs.
	 */
	private Vector rowDefs;
	private StringConfig[] rows;
	private Vector rowTypes;
	/**
	 * getColumnClass fills this lazily, and every column reports String.
	 */
	static Class columnClass;
	/**
	 * The field is static, so all instances share it. The constructor raises it once per instance
	 * while AppContext.debugEnabled is set, and every loop that tests it then leaves early or
	 * takes another branch.
	 */
	public static int interruptFlag = 0;

	/**
	 * Reads the array that updateTotals fills, so the value reflects the last recalculate; tOff
	 * must lie in 0..columnCount-1.
	 */
	public double getTotal(int tOff) {
		return this.totals[tOff];
	}

	/**
	 * Returns the internal array itself, so changes a caller makes show up in this model.
	 */
	public StringConfig[] getRows() {
		return this.rows;
	}

	/**
	 * Column names and the values array both need columnCount, and computeMatrix sets the
	 * ParamNodes that recalculate dereferences, so these steps must stay in this order.
	 */
	public MatrixTableModel(AppContext horizonRef) {
		super();
		this.sessionRef = horizonRef;
		this.columnCount = horizonRef.data.tempo.totalMonths;
		this.initColumnNames();
		this.values = new double[23][this.columnCount * 3];
		this.initRows();
		this.computeMatrix();
		this.recalculate();
		horizonRef.engineState.add(this);
		if (AppContext.debugEnabled) {
			++interruptFlag;
		}
	}

	private void initColumnNames() {
		// The index comes from the project file name and selects which loaded bundle supplies the
		// headings.
		int localeIndex = LocaleProfile.indexOf(this.sessionRef.data.projectFile.getName());
		this.columnNames = new String[this.columnCount * 3];
		int column = 0;
		// Every month gets the same three headings, so 12 months give 36 names made of 12 repeated
		// triples.
		block0 : do {
			if (column >= this.columnCount * 3) return;
			this.columnNames[column] = this.bundles[localeIndex].getString(MatrixTableModel.unscrambleText(""));
			this.columnNames[column + 1] = this.bundles[localeIndex].getString(MatrixTableModel.unscrambleText(""));
			this.columnNames[column + 2] = this.bundles[localeIndex].getString(MatrixTableModel.unscrambleText(""));
			column += 3;
			if (interruptFlag != 0) {
				return;
			}
			continue block0;
		} while (true);
	}

	public TableModel createSubModel(int index) {
		return new GridTableModel(this.sessionRef, this, index);
	}

	private void initRows() {
		// Builds exactly 23 rows. Type 1 sits at rows 0, 21 and 22, separators of type 0 at 1, 8,
		// 13 and 20, type 2 at 2, 9 and 14, entries of type 3 at 3-6, 10-11 and 15-18, and type 4
		// at 7, 12 and 19; recalculate and getRowCount assume this count and order.
		this.rowDefs = new Vector(15, 10);
		this.rowTypes = new Vector(15, 10);
		this.rowDefs.add(LocaleProfile.buildMap("", MatrixTableModel.unscrambleText(""), this.bundles));
		this.rowTypes.add(new Integer(1));
		this.addSeparatorRow();
		this.rowDefs.add(LocaleProfile.buildMap("", MatrixTableModel.unscrambleText(""), this.bundles));
		this.rowTypes.add(new Integer(2));
		this.rowDefs.add(LocaleProfile.buildMap(MatrixTableModel.unscrambleText(""), MatrixTableModel.unscrambleText(""), this.bundles));
		this.rowTypes.add(new Integer(3));
		this.rowDefs.add(LocaleProfile.buildMap(MatrixTableModel.unscrambleText(""), MatrixTableModel.unscrambleText(""), this.bundles));
		this.rowTypes.add(new Integer(3));
		this.rowDefs.add(LocaleProfile.buildMap(MatrixTableModel.unscrambleText(""), MatrixTableModel.unscrambleText(""), this.bundles));
		this.rowTypes.add(new Integer(3));
		this.rowDefs.add(LocaleProfile.buildMap(MatrixTableModel.unscrambleText(""), MatrixTableModel.unscrambleText(""), this.bundles));
		this.rowTypes.add(new Integer(3));
		this.rowDefs.add(LocaleProfile.buildMap("", MatrixTableModel.unscrambleText(""), this.bundles));
		this.rowTypes.add(new Integer(4));
		this.addSeparatorRow();
		this.rowDefs.add(LocaleProfile.buildMap("", MatrixTableModel.unscrambleText(""), this.bundles));
		this.rowTypes.add(new Integer(2));
		this.rowDefs.add(LocaleProfile.buildMap(MatrixTableModel.unscrambleText(""), MatrixTableModel.unscrambleText(""), this.bundles));
		this.rowTypes.add(new Integer(3));
		this.rowDefs.add(LocaleProfile.buildMap(MatrixTableModel.unscrambleText(""), MatrixTableModel.unscrambleText(""), this.bundles));
		this.rowTypes.add(new Integer(3));
		this.rowDefs.add(LocaleProfile.buildMap("", MatrixTableModel.unscrambleText(""), this.bundles));
		this.rowTypes.add(new Integer(4));
		this.addSeparatorRow();
		this.rowDefs.add(LocaleProfile.buildMap("", MatrixTableModel.unscrambleText(""), this.bundles));
		this.rowTypes.add(new Integer(2));
		this.rowDefs.add(LocaleProfile.buildMap(MatrixTableModel.unscrambleText(""), MatrixTableModel.unscrambleText(""), this.bundles));
		this.rowTypes.add(new Integer(3));
		this.rowDefs.add(LocaleProfile.buildMap(MatrixTableModel.unscrambleText(""), MatrixTableModel.unscrambleText(""), this.bundles));
		this.rowTypes.add(new Integer(3));
		this.rowDefs.add(LocaleProfile.buildMap(MatrixTableModel.unscrambleText(""), MatrixTableModel.unscrambleText(""), this.bundles));
		this.rowTypes.add(new Integer(3));
		this.rowDefs.add(LocaleProfile.buildMap(MatrixTableModel.unscrambleText(""), MatrixTableModel.unscrambleText(""), this.bundles));
		this.rowTypes.add(new Integer(3));
		this.rowDefs.add(LocaleProfile.buildMap("", MatrixTableModel.unscrambleText(""), this.bundles));
		this.rowTypes.add(new Integer(4));
		this.addSeparatorRow();
		this.rowDefs.add(LocaleProfile.buildMap("", MatrixTableModel.unscrambleText(""), this.bundles));
		this.rowTypes.add(new Integer(1));
		this.rowDefs.add(LocaleProfile.buildMap("", MatrixTableModel.unscrambleText(""), this.bundles));
		this.rowTypes.add(new Integer(1));
		// Copies the vector into the array that getRows returns.
		this.rows = new StringConfig[this.rowDefs.size()];
		int j = 0;
		block6 : do {
			if (j >= this.rowDefs.size()) return;
			this.rows[j] = (StringConfig)this.rowDefs.elementAt(j);
			++j;
			if (interruptFlag != 0) {
				return;
			}
			continue block6;
		} while (true);
	}

	/**
	 * A separator has an empty label map and type 0, so getCellValue shows it blank.
	 */
	private void addSeparatorRow() {
		this.rowDefs.add(new StringConfig());
		this.rowTypes.add(new Integer(0));
	}

	/**
	 * Looks up the label in the language chosen by the project file name.
	 */
	public String getRowLabel(int index) {
		return ((StringConfig)this.rowDefs.elementAt(index)).lookup(this.sessionRef.data.projectFile.getName());
	}

	/**
	 * Overwrites only the cells listed below. Other cells keep their values, such as edits in rows
	 * 16 and 18 outside the position column.
	 */
	private void computeMatrix() {
		int flag = interruptFlag;
		this.values[0][2] = this.sessionRef.data.effects.pan;
		this.rootNode = this.sessionRef.data.effects.sequenceStore.findNode(MatrixTableModel.unscrambleText(""));
		this.secondNode = this.sessionRef.data.effects.sequenceStore.findNode(MatrixTableModel.unscrambleText(""));
		this.thirdNode = this.sessionRef.data.effects.sequenceStore.findNode(MatrixTableModel.unscrambleText(""));
		double[] deltas = new double[this.columnCount];
		// Month 0's change is measured from the node's offset and later months from the month
		// before: offset 100 and values 120 and 150 give deltas 20 and 30.
		deltas[0] = this.secondNode.values[0] - this.secondNode.getOffset();
		for (int col = 1; col < this.columnCount; col++) {
			deltas[col] = this.secondNode.values[col] - this.secondNode.values[col - 1];
			if (flag != 0) {
				break;
			}
		}
		Levels levels = this.sessionRef.data.effects.engineStore.getCurrentPage();
		for (int col = 0; col < this.columnCount; col++) {
			// Row 3 takes the left value in sub-column 0, and row 4 takes the right value less
			// that month's delta in sub-column 1.
			this.values[3][col * 3] = levels.leftValue(col);
			if (flag != 0) {
				break;
			}
			this.values[4][col * 3 + 1] = levels.rightValue(col) - deltas[col];
		}
		VolumeNode rootVolume = this.sessionRef.data.effects.songStore.getRoot();
		VolumeNode firstVolume = this.sessionRef.data.effects.songStore.findNode(MatrixTableModel.unscrambleText(""));
		VolumeNode secondVolume = this.sessionRef.data.effects.songStore.findNode(MatrixTableModel.unscrambleText(""));
		VolumeNode thirdVolume = this.sessionRef.data.effects.songStore.findNode(MatrixTableModel.unscrambleText(""));
		int start = 0;
		for (int col = 0; col < this.columnCount; col++) {
			// Row 5 sub-column 1 is the negated gap between the root volume and its three named
			// nodes, less the MIDI pan total: a root of 100, nodes of 30, 20 and 10, and a pan of
			// 5 give -(100-60)-5 = -45.
			this.values[5][col * 3 + 1] = (rootVolume.getLimitedTotal(col) - firstVolume.getLimitedTotal(col) - thirdVolume.getLimitedTotal(col) - secondVolume.getLimitedTotal(col)) * -1.0 - this.sessionRef.data.effects.midiStore.getPanTotal(col);
			double balance = secondVolume.getLimitedTotal(col) + firstVolume.getLimitedTotal(col);
			// A non-negative balance goes in sub-column 0, and the size of a negative one goes in
			// sub-column 1, so -40 becomes 0 and 40.
			int sign = balance < 0.0 ? -1 : (balance == 0.0 ? 0 : 1);
			if (flag != 0) {
				start = sign;
				break;
			}
			if (sign < 0) {
				this.values[6][col * 3] = 0.0;
				this.values[6][col * 3 + 1] = balance * -1.0;
				if (flag != 0) {
					this.values[6][col * 3] = balance;
					this.values[6][col * 3 + 1] = 0.0;
				}
			} else {
				this.values[6][col * 3] = balance;
				this.values[6][col * 3 + 1] = 0.0;
			}
		}
		// start stays 0 unless the loop above ended early.
		for (int col = start; col < this.columnCount; col++) {
			this.values[10][col * 3] = 0.0;
			this.values[10][col * 3 + 1] = this.sessionRef.data.effects.trackStore.getGainTotal(col);
			this.values[11][col * 3] = this.sessionRef.data.effects.trackStore.getPanTotal(col);
			this.values[11][col * 3 + 1] = 0.0;
			this.values[15][col * 3] = this.sessionRef.data.effects.midiStore.getLevelTotal(col);
			this.values[15][col * 3 + 1] = this.sessionRef.data.effects.midiStore.getPanTotal(col);
			if (flag != 0) {
				break;
			}
		}
		double lowSum = 0.0;
		double highSum = 0.0;
		double minSum = 0.0;
		double maxSum = 0.0;
		boolean summed = true;
		// Sums each of the four pad arrays over all entries. The sums go only into the position's
		// column group, three of them negated.
		for (int i = 0; i < this.sessionRef.data.effects.padStore.currentA.length; i++) {
			lowSum += this.sessionRef.data.effects.padStore.currentA[i];
			highSum += this.sessionRef.data.effects.padStore.currentD[i];
			minSum += this.sessionRef.data.effects.padStore.currentR[i];
			maxSum += this.sessionRef.data.effects.padStore.currentS[i];
			if (flag != 0) {
				summed = false;
				break;
			}
		}
		if (summed) {
			this.values[16][this.sessionRef.getPosition() * 3] = lowSum;
			this.values[16][this.sessionRef.getPosition() * 3 + 1] = highSum * -1.0;
			this.values[17][this.sessionRef.getPosition() * 3 + 1] = maxSum * -1.0;
			this.values[18][this.sessionRef.getPosition() * 3 + 1] = minSum * -1.0;
		}
		// This loop runs after the pad sums, so row 17 at the position keeps the pad value only
		// when the position equals the clock column; every other month gets the sampler rate.
		for (int col = 0; col < this.columnCount; col++) {
			if (col != this.sessionRef.getClock() || flag != 0) {
				this.values[17][col * 3 + 1] = this.sessionRef.data.effects.samplerSettings.getRate(col);
			}
			if (flag != 0) {
				break;
			}
		}
	}

	/**
	 * Writes every row as a group holding each month's three cells in column order; loadFrom reads
	 * the same nesting back by position.
	 */
	public void writeMatrix(PrintWriter out) {
		boolean interrupted = interruptFlag != 0;
		out.write(MatrixTableModel.unscrambleText(""));
		for (int row = 0; row < 23; row++) {
			out.write(MatrixTableModel.unscrambleText(""));
			if (interrupted) {
				return;
			}
			for (int col = 0; col < this.columnCount; col++) {
				out.write(MatrixTableModel.unscrambleText("") + this.values[row][col * 3] + MatrixTableModel.unscrambleText(""));
				out.write(MatrixTableModel.unscrambleText("") + this.values[row][col * 3 + 1] + MatrixTableModel.unscrambleText(""));
				out.write(MatrixTableModel.unscrambleText("") + this.values[row][col * 3 + 2] + MatrixTableModel.unscrambleText(""));
			}
			out.write(MatrixTableModel.unscrambleText(""));
		}
		out.write(MatrixTableModel.unscrambleText(""));
	}

	/**
	 * Needs at least 23 row children, each with at least columnCount children, read by index; with
	 * fewer, Vector.elementAt throws. A missing attribute becomes 0.0.
	 */
	public void loadFrom(XmlElement root) {
		boolean interrupted = interruptFlag != 0;
		for (int row = 0; row < 23; row++) {
			XmlElement rowVals = (XmlElement)root.getChildren().elementAt(row);
			if (interrupted) {
				return;
			}
			for (int col = 0; col < this.columnCount; col++) {
				XmlElement colVals = (XmlElement)rowVals.getChildren().elementAt(col);
				this.values[row][col * 3] = colVals.getDouble(MatrixTableModel.unscrambleText(""), 0.0);
				this.values[row][col * 3 + 1] = colVals.getDouble(MatrixTableModel.unscrambleText(""), 0.0);
				this.values[row][col * 3 + 2] = colVals.getDouble(MatrixTableModel.unscrambleText(""), 0.0);
			}
		}
		// Cells that computeMatrix or recalculate write are then replaced, so from the file only
		// the other entries survive.
		this.computeMatrix();
		this.recalculate();
		this.showWarning();
	}

	/**
	 * This matches the 23 rows that initRows builds.
	 */
	public int getRowCount() {
		return 23;
	}

	/**
	 * Three columns per month, so 12 months give 36.
	 */
	public int getColumnCount() {
		return this.columnCount * 3;
	}

	public String getColumnName(int index) {
		return this.columnNames[index];
	}

	public Class getColumnClass(int colIndex) {
		// The first call stores String.class in the static field, and later calls return it.
		return columnClass == null ? (MatrixTableModel.columnClass = String.class) : columnClass;
	}

	/**
	 * Picks what to show by row type and column % 3. Types 0 and 2 are blank, and types 1 and 4
	 * show only sub-column 2. Type 3 shows sub-columns 0 and 1 but hides zeros, so 0.0 is blank
	 * while 12.5 is formatted by midiConfig.
	 */
	public Object getCellValue(int row, int column) {
		Integer type = (Integer)this.rowTypes.elementAt(row);
		int c = column % 3;
		switch (type) {
			case 0: {
				return "";
			}
			case 1: {
				if (c < 2) {
					return "";
				}
				return this.sessionRef.data.midiConfig.formatValue(this.values[row][column]);
			}
			case 2: {
				return "";
			}
			case 3: {
				if (c < 2) {
					if (this.values[row][column] == 0.0) {
						return "";
					}
					return this.sessionRef.data.midiConfig.formatValue(this.values[row][column]);
				}
				return "";
			}
			case 4: {
				if (c < 2) {
					return "";
				}
				return this.sessionRef.data.midiConfig.formatValue(this.values[row][column]);
			}
		}
		return MatrixTableModel.unscrambleText("");
	}

	public Object getValueAt(int x, int y) {
		return this.getCellValue(x, y);
	}

	/**
	 * The three columns of the session position are never editable, whatever the table says; for
	 * position 2 these are columns 6 to 8.
	 */
	public boolean isCellEditable(int row, int column) {
		if (column >= this.sessionRef.getPosition() * 3 && column <= this.sessionRef.getPosition() * 3 + 2) {
			return false;
		}
		return this.editable[row][column % 3];
	}

	/**
	 * Any exception, from parsing or from recalculate, is dropped. A failed parse leaves the cell
	 * unchanged and skips recalculation.
	 */
	public void setValueAt(Object value, int nRow, int nCol) {
		try {
			this.values[nRow][nCol] = this.sessionRef.data.midiConfig.parseValue(value.toString());
			this.recalculate();
		}
		catch (Exception exception) {
		}
	}

	/**
	 * For each month, rows 7, 12 and 19 get in sub-column 2 their group's listed entries, adding
	 * the sub-column 0 values and subtracting the sub-column 1 values, and row 21 sums the three.
	 * For example, row 3 = 100, row 4 = 20, row 5 = 10 and row 6 = 5 and 0 give row 7 = 75.
	 */
	public void recalculate() {
		int flag = interruptFlag;
		for (int col = 0; col < this.columnCount; col++) {
			int pos = col * 3;
			this.values[7][pos + 2] = this.values[3][pos] - this.values[4][pos + 1] - this.values[5][pos + 1] + this.values[6][pos] - this.values[6][pos + 1];
			this.values[12][pos + 2] = -this.values[10][pos + 1] + this.values[11][pos] - this.values[11][pos + 1];
			this.values[19][pos + 2] = this.values[15][pos] - this.values[15][pos + 1] + this.values[16][pos] - this.values[16][pos + 1] - this.values[17][pos + 1] - this.values[18][pos + 1];
			if (flag != 0) {
				break;
			}
			this.values[21][pos + 2] = this.values[7][pos + 2] + this.values[12][pos + 2] + this.values[19][pos + 2];
		}
		// Row 22 at the position starts as pan less the effect store's end total and adds each
		// stepNode child's value at the position, except rootNode. The next loop subtracts each
		// weightNode child's value, except thirdNode.
		ParamNode stepNode = this.sessionRef.data.effects.sequenceStore.findNode(MatrixTableModel.unscrambleText(""));
		ParamNode weightNode = this.sessionRef.data.effects.sequenceStore.findNode(MatrixTableModel.unscrambleText(""));
		this.values[22][this.sessionRef.getPosition() * 3 + 2] = this.sessionRef.data.effects.pan - this.sessionRef.data.effects.effectStore.totalEndValue();
		int index = 0;
		ParamNode child = null;
		ParamNode current = null;
		ParamNode excluded = null;
		int pending;
		while (true) {
			if (index < stepNode.getChildCount()) {
				child = (ParamNode)stepNode.getChildAt(index);
				current = child;
				excluded = this.rootNode;
				if (flag != 0) {
					pending = 1;
					break;
				}
				if (current != excluded) {
					this.values[22][this.sessionRef.getPosition() * 3 + 2] += child.values[this.sessionRef.getPosition()];
				}
				++index;
				if (flag == 0) {
					continue;
				}
			}
			// Reached once the step children run out; index resets so that the weight children are
			// walked from 0.
			index = 0;
			pending = 0;
			break;
		}
		int state;
		while (true) {
			// pending alternates: a weight child is fetched with pending set, then subtracted with
			// pending cleared.
			if (pending != 0) {
				if (current != excluded) {
					this.values[22][this.sessionRef.getPosition() * 3 + 2] -= child.values[this.sessionRef.getPosition()];
				}
				++index;
				if (flag == 0) {
					pending = 0;
					continue;
				}
			} else if (index < weightNode.getChildCount()) {
				child = (ParamNode)weightNode.getChildAt(index);
				current = child;
				if (flag == 0) {
					excluded = this.thirdNode;
					pending = 1;
					continue;
				}
				state = 1;
				break;
			}
			// Row 0 at the position is row 22 less row 21, so 500 and 100 give 400.
			this.values[0][this.sessionRef.getPosition() * 3 + 2] = this.values[22][this.sessionRef.getPosition() * 3 + 2] - this.values[21][this.sessionRef.getPosition() * 3 + 2];
			// Propagate balances before the clock column and after the current position
			index = this.sessionRef.getClock() - 1;
			// Walking back, a month's row 22 copies the next month's row 0 and its row 0 subtracts
			// row 21: 400 and 100 give 300. Walking forward, row 0 copies the previous row 22 and
			// row 22 adds row 21: 500 and 50 give 550.
			shift : while (true) {
				if (index >= 0) {
					this.values[22][index * 3 + 2] = this.values[0][(index + 1) * 3 + 2];
					this.values[0][index * 3 + 2] = this.values[22][index * 3 + 2] - this.values[21][index * 3 + 2];
					--index;
					if (flag == 0) {
						continue;
					}
				} else {
					index = this.sessionRef.getPosition() + 1;
				}
				while (index < this.columnCount) {
					this.values[0][index * 3 + 2] = this.values[22][(index - 1) * 3 + 2];
					this.values[22][index * 3 + 2] = this.values[0][index * 3 + 2] + this.values[21][index * 3 + 2];
					++index;
					if (flag != 0) {
						state = 0;
						break shift;
					}
				}
				index = 0;
				state = 0;
				break;
			}
			break;
		}
		// For each month except the one before the clock column, rootNode takes row 22 less the
		// other step children plus the other weight children, and thirdNode takes the MIDI solo
		// total. A negative root moves into third: 50, 80 and 10 give -20, so root becomes 0 and
		// third gains 20. The month before the clock column is set straight from the stores.
		while (true) {
			if (state == 0) {
				if (index >= this.columnCount) {
					break;
				}
				if (flag != 0) {
					return;
				}
				if (index != this.sessionRef.getClock() - 1) {
					current = this.rootNode;
					state = 1;
					continue;
				}
				this.rootNode.values[index] = this.sessionRef.data.effects.pan - this.sessionRef.data.effects.effectStore.totalEndValue();
				this.thirdNode.values[index] = this.sessionRef.data.effects.midiStore.getSoloTotal(index);
			} else {
				current.values[index] = this.values[22][index * 3 + 2];
				int childIndex = 0;
				adjust : while (true) {
					ParamNode other = null;
					ParamNode node = null;
					ParamNode skip = null;
					int stepDone;
					if (childIndex < stepNode.getChildCount()) {
						other = (ParamNode)stepNode.getChildAt(childIndex);
						node = other;
						skip = this.rootNode;
						stepDone = 0;
					} else {
						stepDone = 1;
					}
					while (true) {
						int adding;
						if (stepDone != 0) {
							childIndex = 0;
							adding = 0;
						} else {
							if (flag == 0) {
								if (node != skip) {
									this.rootNode.values[index] -= other.values[index];
								}
								++childIndex;
								break;
							}
							adding = 1;
						}
						while (true) {
							if (adding != 0) {
								if (node != skip) {
									this.rootNode.values[index] += other.values[index];
								}
								++childIndex;
								if (flag == 0) {
									adding = 0;
									continue;
								}
							} else if (childIndex < weightNode.getChildCount()) {
								other = (ParamNode)weightNode.getChildAt(childIndex);
								node = other;
								skip = this.thirdNode;
								if (flag == 0) {
									adding = 1;
									continue;
								}
								stepDone = 0;
								break;
							}
							this.thirdNode.values[index] = this.sessionRef.data.effects.midiStore.getSoloTotal(index);
							if (this.rootNode.values[index] < 0.0) {
								this.thirdNode.values[index] += -1.0 * this.rootNode.values[index];
								this.rootNode.values[index] = 0.0;
							}
							break adjust;
						}
					}
				}
			}
			++index;
			if (flag != 0) {
				break;
			}
			state = 0;
		}
		// The totals are refreshed before listeners are told, so getTotal matches what they read.
		this.updateTotals();
		this.fireTableDataChanged();
	}

	private void updateTotals() {
		// A fresh array sized to the current columnCount means a resize carries through to the
		// totals.
		this.totals = new double[this.columnCount];
		int j = 0;
		block0 : do {
			if (j >= this.columnCount) return;
			this.totals[j] = this.values[7][j * 3 + 2];
			++j;
			if (interruptFlag != 0) {
				return;
			}
			continue block0;
		} while (true);
	}

	public int[] getValues() {
		return null;
	}

	public int getCount() {
		return 4110;
	}

	/**
	 * Only an expanding ArrayResizer changes the shape. Any other value just triggers a recompute,
	 * the warning check and a refresh.
	 */
	public void setValue(int i, Object value) {
		int flag = interruptFlag;
		if (value instanceof ArrayResizer) {
			ArrayResizer resizer = (ArrayResizer)value;
			if (resizer.isExpanding()) {
				// The new month count comes from the session rather than the resizer, so tempo
				// must already be updated.
				this.columnCount = this.sessionRef.data.tempo.totalMonths;
				this.initColumnNames();
				double[][] resized = new double[23][this.columnCount * 3];
				for (int row = 0; row < 23; row++) {
					if (flag != 0) {
						break;
					}
					// Cells move in groups of three. Mode 1 drops the first month and shifts left,
					// mode 2 keeps the leading cells that fit, mode 3 copies all cells and clears
					// the last month, and mode 4 clears the first month and shifts right. Going
					// from 12 to 13 months in mode 4 moves old cell k to k+3. Any other mode keeps
					// the old array.
					switch (resizer.getMode()) {
						case 1: {
							for (int k = 3; k < this.values[row].length; k++) {
								resized[row][k - 3] = this.values[row][k];
							}
							break;
						}
						case 2: {
							for (int k = 0; k < resized[row].length; k++) {
								resized[row][k] = this.values[row][k];
							}
							break;
						}
						case 3: {
							for (int k = 0; k < this.values[row].length; k++) {
								resized[row][k] = this.values[row][k];
							}
							resized[row][(this.columnCount - 1) * 3] = 0.0;
							resized[row][(this.columnCount - 1) * 3 + 1] = 0.0;
							resized[row][(this.columnCount - 1) * 3 + 2] = 0.0;
							break;
						}
						case 4: {
							resized[row][0] = 0.0;
							resized[row][1] = 0.0;
							resized[row][2] = 0.0;
							for (int k = 0; k < this.values[row].length; k++) {
								resized[row][k + 3] = this.values[row][k];
							}
							break;
						}
						default: {
							resized = this.values;
							break;
						}
					}
				}
				this.values = resized;
				// Rebuilds the row labels and types for the resized model.
				this.initRows();
			}
		}
		this.computeMatrix();
		this.recalculate();
		this.showWarning();
		this.fireTableDataChanged();
	}

	/**
	 * Joins the short titles of every month whose row 22 sub-column 2 is negative, for example
	 * months 2 and 5, and drops the first two characters of the joined text. It fills a localized
	 * MessageFormat pattern and adds a dialog to the host's content view; when no month is
	 * negative, nothing is shown.
	 */
	public void showWarning() {
		int flag = interruptFlag;
		int found = 0;
		String msg = "";
		int result;
		int col = 0;
		while (true) {
			if (col < this.columnCount) {
				double balance = this.values[22][col * 3 + 2];
				result = balance < 0.0 ? -1 : (balance == 0.0 ? 0 : 1);
				if (flag != 0) {
					break;
				}
				if (result < 0) {
					msg = msg + MatrixTableModel.unscrambleText("") + this.sessionRef.data.tempo.shortTitles[col];
					found = 1;
				}
				++col;
				continue;
			}
			result = found;
			break;
		}
		if (result == 0) {
			return;
		}
		ResourceBundle tb = ResourceBundle.getBundle(MatrixTableModel.unscrambleText(""), Application.getStrings().getLocale());
		String[] arguments = new String[]{msg.substring(2)};
		msg = MessageFormat.format(tb.getString(MatrixTableModel.unscrambleText("")), arguments);
		DialogInfo dialog = new DialogInfo(MatrixTableModel.unscrambleText(""), tb.getString(MatrixTableModel.unscrambleText("")), msg);
		this.sessionRef.getHost().getContentView().addItem(dialog);
	}

	/**
	 * Wraps a ClassNotFoundException as the cause of a NoClassDefFoundError, and passes any
	 * throwable on unchecked through rethrow.
	 */
	static Class forName(String name) {
		try {
			try {
				return Class.forName(name);
			}
			catch (ClassNotFoundException exception) {
				throw new NoClassDefFoundError().initCause(exception);
			}
		}
		catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	// XOR-decodes an obfuscated string constant
	private static String unscrambleText(String text) {
		// Works on the array from toCharArray, so the argument is left unchanged; the key cycles
		// every five positions.
		char[] chars = text.toCharArray();
		int length = chars.length;
		int index = 0;
		if (index < length) do {
			int key;
			switch (index % 5) {
				case 0:
					key = 100;
					break;
				case 1:
					key = 22;
					break;
				case 2:
					key = 120;
					break;
				case 3:
					key = 68;
					break;
				default:
					key = 85;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
			++index;
		} while (index < length);
		return new String(chars);
	}

	/**
	 * Because E is erased, the cast is not checked at run time, so any throwable leaves without
	 * being declared. The RuntimeException return type only lets callers write throw rethrow(...).
	 */
	private static <E extends Throwable> RuntimeException rethrow(Throwable exception) throws E {
		throw (E) exception;
	}
}
