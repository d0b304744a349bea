/*
 * Builds a read-only Swing table where each row is one step of a per-voice volume calculation,
 * with two columns per voice: a value and a percentage. initRows fills five parallel vectors
 * (labels, signs, sources, modes, percentage arrays) in which index i of each vector describes
 * table row i. computePercentages then walks those rows per voice to fill the subtotal arrays and
 * the percentages, which getValueAt formats. The model registers itself in the engine state as a
 * ShiftTarget, and setValue resizes the arrays and rebuilds everything. initRows must run before
 * computePercentages because the latter reads the vectors it builds.
 */
package com.obrebex.table;

import com.obrebex.engine.AppContext;
import com.obrebex.e.a.menu.ArrayResizer;
import com.obrebex.e.menu.ShiftTarget;
import com.obrebex.locale.LocaleProfile;
import com.obrebex.locale.StringConfig;
import com.obrebex.node.ParamNode;
import com.obrebex.node.VolumeNode;
import com.obrebex.sequencer.automation.ProgramNode;
import com.obrebex.gui.field.PercentSuffixVerifier;

import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Table model that shows each step of the volume calculation as a row, with a
 * value column and a percentage column for each voice.
 */
public class MixerTableModel
		extends AbstractTableModel implements ShiftTarget {

	private AppContext project;
	/**
	 * Loaded once per instance and passed to every buildMap call for the row labels.
	 */
	private ResourceBundle[] bundles = LocaleProfile.loadBundles(decode(""));
	/**
	 * Formats the percentage cells, which are the odd columns.
	 */
	private PercentSuffixVerifier settings;

	/**
	 * Taken from tempo.totalMonths; it sets the length of every per-voice array and half the
	 * column count.
	 */
	int voiceCount;

	private double[] deltas;
	/**
	 * levels, rates and amounts are subtotal rows: computePercentages overwrites them with the
	 * running sum. Because the same arrays sit in sources, those writes show in the table.
	 */
	private double[] levels;
	private double[] rates;
	private double[] amounts;

	/**
	 * Array snapshot of rows, replaced on every initRows call.
	 */
	private StringConfig[] displayRows;

	/**
	 * signs, rows, sources, modes and percentages must always grow together, or a row index would
	 * point at another row's data.
	 */
	Vector signs;
	Vector rows;
	Vector sources;
	Vector modes;
	Vector percentages;

	/**
	 * Receives the final running sum for each voice in its values array.
	 */
	private ParamNode summaryData;

	static Class columnClass;

	private VolumeNode volumeNode;

	public double getAmount(int i) {
		return amounts[i];
	}

	public double getDelta(int i) {
		return deltas[i];
	}

	/**
	 * The per-voice arrays are allocated before initRows because it writes into them and adds them
	 * as row sources.
	 */
	public MixerTableModel(AppContext program) {
		this.settings = new PercentSuffixVerifier(false);
		this.voiceCount = 0;
		this.project = program;
		// Root node whose direct children addNodeRows groups by their interpolation value.
		volumeNode = program.data.effects.songStore.getRoot();
		voiceCount = program.data.tempo.totalMonths;
		deltas = new double[voiceCount];
		levels = new double[voiceCount];
		rates = new double[voiceCount];
		amounts = new double[voiceCount];
		initRows();
		computePercentages();
		program.engineState.add(this);

	}

	@SuppressWarnings("unchecked")
	private void initRows() {
		summaryData = project.data.effects.sequenceStore.findNode(decode(""));
		ProgramNode program = project.data.effects.engineStore;
		sources = new Vector(20, 20);
		modes = new Vector(20, 20);
		percentages = new Vector(20, 20);
		rows = new Vector(20, 20);
		signs = new Vector(20, 20);
		for (int i = 0; i < voiceCount; i++) {
			// reset the computed rows
			levels[i] = 0;
			rates[i] = 0;
			amounts[i] = 0;
		}
		ParamNode volumeNode = project.data.effects.sequenceStore.findNode(decode(""));
		// The first delta is taken against the node's offset, the others against the previous
		// voice. For example, values {10, 15, 12} with offset 8 give deltas {2, 5, -3}.
		deltas[0] = volumeNode.values[0] - volumeNode.getOffset();
		for (int i = 1; i < voiceCount; i++) {
			deltas[i] = volumeNode.values[i] - volumeNode.values[i - 1];
		}
		// Each row appends its label, sign, source, mode and a fresh percentage array, keeping the
		// five vectors aligned.
		rows.add(LocaleProfile.buildMap(decode(""), decode(""),
				bundles));
		signs.add("");
		// The first row's per-voice values serve as the 100% base in computePercentages, so its
		// source has to be a double array.
		double[] positiveVolumeAddends = new double[project.data.tempo.totalMonths];
		for (int i = 0; i < positiveVolumeAddends.length; i++) {
			positiveVolumeAddends[i] = program.getCurrentPage().leftValue(i);
		}
		sources.add(positiveVolumeAddends);
		modes.add(new Integer(0));
		percentages.add(new double[voiceCount]);
		rows.add(LocaleProfile.buildMap(decode(""), decode(""),
				bundles));
		signs.add("");
		double[] negativeVolumeAddends = new double[project.data.tempo.totalMonths];
		for (int i = 0; i < negativeVolumeAddends.length; i++) {
			// Negated here so that mode 0 summation subtracts the right-hand values.
			negativeVolumeAddends[i] = -1.0 * program.getCurrentPage().rightValue(i);
		}
		sources.add(negativeVolumeAddends);
		modes.add(new Integer(0));
		percentages.add(new double[voiceCount]);
		rows.add(LocaleProfile.buildMap(decode(""), decode(""),
				bundles));
		signs.add("");
		sources.add(deltas);
		modes.add(new Integer(0));
		percentages.add(new double[voiceCount]);
		addNodeRows(1);
		rows.add(LocaleProfile.buildMap("", decode(""),
				bundles));
		signs.add("");
		double[] levelsFactors = new double[project.data.tempo.totalMonths];
		for (int i = 0; i < levelsFactors.length; i++) {
			levelsFactors[i] = -1.0 * program.getCurrentPage().valueDifference(i);
		}
		sources.add(levelsFactors);
		modes.add(new Integer(1));
		percentages.add(new double[voiceCount]);
		// The levels subtotal row is added only when group 2 contributed at least one node row.
		int lastVolumeRowIndex = addNodeRows(2);
		if (lastVolumeRowIndex != 0) {
			rows.add(LocaleProfile.buildMap("", decode(""),
					bundles));
			signs.add(""); 
			sources.add(levels);
			modes.add(new Integer(2));
			percentages.add(new double[voiceCount]);
		}
		addNodeRows(3);
		rows.add(LocaleProfile.buildMap(decode(""), decode(""),
				bundles));
		signs.add(""); 
		double[] filter = new double[voiceCount];
		for (int i = 0; i < filter.length; i++) {
			// Each voice gets the negated difference between the sampler level and rate. For
			// example, level 7 and rate 3 give -4.
			filter[i] = -1.0 * (project.data.effects.samplerSettings.getLevel(i)
					- project.data.effects.samplerSettings.getRate(i));
		}
		sources.add(filter);
		modes.add(new Integer(0));
		percentages.add(new double[voiceCount]);
		rows.add(LocaleProfile.buildMap("", decode(""),
				bundles));
		signs.add(""); 
		sources.add(rates);
		modes.add(new Integer(2));
		percentages.add(new double[voiceCount]);
		addNodeRows(4);
		rows.add(LocaleProfile.buildMap("", decode(""),
				bundles));
		signs.add(""); 
		// As the last source, amounts also has its running sum copied into summaryData.
		sources.add(amounts);
		modes.add(new Integer(3));
		percentages.add(new double[voiceCount]);
		displayRows = new StringConfig[rows.size()];
		for (int i = 0; i < rows.size(); i++) {
			displayRows[i] = (StringConfig) rows.elementAt(i);
		}
	}


	// Adds a row for each enabled node of the given group, or for its enabled
	// children when the node is expanded; returns the number of rows added.
	private int addNodeRows(int numberForMode) {
		int nodesAdded = 0;; 
		for (int i = 0; i < volumeNode.getChildCount(); i++) {
			VolumeNode n = (VolumeNode) volumeNode.getChildAt(i);
			if (n.isEnabled()) {
				// Only direct children of the root are matched by group. A matched non-leaf node
				// is replaced by its enabled children, whose own interpolation is not checked.
				if ((n.getInterpolation() == numberForMode)) {
					if (n.isLeaf() == true
							|| n.isEnabled() == false) {
						rows.add(LocaleProfile.buildMapWithKeys(decode(""), n));
						if (n.type == -1) {
							signs.add(""); 
						} else {
							signs.add(""); 
						}
						// The node itself is the source, so its getTotal is read fresh on every
						// computation.
						sources.add(n);
						modes.add(new Integer(0));
						percentages.add(new double[voiceCount]);
						nodesAdded++;
					} else {
						for (int j = 0; j < n.getChildCount(); j++) {
							VolumeNode m = (VolumeNode) n.getChildAt(j);
							if (m.isEnabled()) {
								rows.add(LocaleProfile.buildMapWithKeys(decode(""), m));
								if (m.type == -1) {
									signs.add("");
								} else {
									signs.add("");
								}
								sources.add(m);
								modes.add(new Integer(0));
								percentages.add(new double[voiceCount]);
								nodesAdded++;
							}
						}
					}
				}
			}
		}
		return nodesAdded;
	}


	public String[][] getRowData() {
		int rowsNumber = rows.size();
		String[][] results = new String[rowsNumber][];
		for (int i = 0; i < rowsNumber; i++) {
			results[i] = new String[2];
			// The label is looked up using the project file name as the key.
			results[i][0] = ((StringConfig) rows
					.elementAt(i)).lookup(project.data.projectFile.getName());
			results[i][1] = signs.elementAt(i).toString();
		}
		return results;
	}


	public StringConfig[] getRowObjects() {
		return displayRows;
	}


	public void computePercentages() {
		// For each voice, the first pass walks the rows in order: mode 0 rows add their value to
		// rowSum, and any other mode writes the sum so far into its own array. For example, rows
		// 100, -30 and a subtotal give a subtotal of 70.
		for (int j = 0; j < voiceCount; j++) {
			double rowSum = 0.0;
			for (int i = 0; i < sources.size(); i++) {
				if (!(sources.elementAt(i) instanceof String)) {
					// mode 0 rows add to the running sum, the other rows store it
					if (((Integer) modes.elementAt(i)).intValue() == 0) {
						if (sources.elementAt(i) instanceof double[]) {
							double[] a = (double[]) sources
									.elementAt(i);
							rowSum += a[j];
						} else {
							VolumeNode n = (VolumeNode) sources
									.elementAt(i);
							rowSum += n.getTotal(j);
						}
					} else {
						double[] a = (double[]) sources.elementAt(i);
						a[j] = rowSum;
						if (i == sources.size() - 1) {
							summaryData.values[j] = rowSum;
						}
					}
				}
			}
			// The second pass expresses each row relative to row 0. For example, a base of 200
			// with a row value of 50 and sign -1 gives -25. A base of 0 yields 0 and avoids
			// dividing by zero.
			double[] volumeRow = (double[]) sources.elementAt(0);
			double[] percentagesRow = (double[]) percentages
					.elementAt(0);
			// Row 0 is always 100% of itself.
			percentagesRow[j] = 100;
			for (int i = 1; i < sources.size(); i++) {
				if (!(sources.elementAt(i) instanceof String)) {
					double sign = 1.0;
					if (signs.elementAt(i).toString().equals("")) {
						sign = -1.0;
					}
					double[] a = (double[]) percentages.elementAt(i);
					if (sources.elementAt(i) instanceof double[]) {
						double[] b = (double[]) sources.elementAt(i);
						a[j] = (volumeRow[j] == 0) ? 0
								: sign * b[j] * 100 / volumeRow[j];
					} else {
						VolumeNode n = (VolumeNode) sources
								.elementAt(i);
						a[j] = (volumeRow[j] == 0) ? 0
								: sign * n.getTotal(j) * 100 / volumeRow[j];
					}
				}
			}
		}
	}


	public int getMode(int i) {
		return ((Integer) modes.elementAt(i)).intValue();
	}


	public String describeCell(int row, int column) {
		String operation = ((StringConfig) rows.elementAt(row))
				.lookup(project.data.projectFile.getName());
		String sign = signs.elementAt(row).toString();
		return operation + decode("") + sign;
	}


	@Override
	public Class getColumnClass(int c) {
		return (columnClass == null) ? (columnClass = String.class)
				: columnClass;
	}


	@Override
	public int getColumnCount() {
		// There are two columns per voice: even columns hold values and odd columns hold
		// percentages.
		return 2 * voiceCount;
	}


	@Override
	public String getColumnName(int column) {
		if ((column % 2) == 0) {
			// column / 2 gives the voice index, so column 4 is voice 2's value column and column 5
			// is its percentage column, which has an empty header.
			return project.data.tempo.shortTitles[column / 2];
		} else {
			return "";
		}
	}


	@Override
	public int getRowCount() {
		return rows.size();
	}


	@Override
	public Object getValueAt(int row, int column) {
		// The sign is applied only to value cells; percentages already carry it from
		// computePercentages.
		double sign = 1.0;
		if (signs.elementAt(row).toString().equals("")) {
			sign = -1.0;
		}
		if (sources.elementAt(row) instanceof String) {
			return "";
		}
		// Odd columns read the stored percentage arrays; even columns read the source, either the
		// array or the node's live total.
		if (column % 2 == 1) {
			double[] a = (double[]) percentages.elementAt(row);
			return settings.format(a[column / 2]);
		} else {
			if (sources.elementAt(row) instanceof double[]) {
				double[] a = (double[]) sources.elementAt(row);
				return project.data.midiConfig.formatValue(sign
						* a[column / 2]);
			} else {
				VolumeNode n = (VolumeNode) sources.elementAt(row);
				return project.data.midiConfig.formatValue(sign
						* n.getTotal(column / 2));
			}
		}
	}


	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Every cell is read-only, so the empty setValueAt below is never reached through editing.
		return false;
	}


	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
	}




	public int[] getValues() {
		return null;
	}


	public int getCount() {
		return 3500;
	}


	@Override
	public void setValue(int sliderValue, Object parameterSlider) {
		if (parameterSlider instanceof ArrayResizer) {
			ArrayResizer paramSlider = (ArrayResizer) parameterSlider;
			if (paramSlider.isExpanding()) {
				voiceCount = project.data.tempo.totalMonths;
				levels = paramSlider.resizeDouble(levels);
				rates = paramSlider.resizeDouble(rates);
				amounts = paramSlider.resizeDouble(amounts);
				deltas = paramSlider.resizeDouble(deltas);
			}
		}
		initRows();
		computePercentages();
		fireTableDataChanged();
	}


	static Class loadClass(String s) {
		try {
			// A ClassNotFoundException is wrapped as the cause of an unchecked
			// NoClassDefFoundError, so callers need not catch a checked exception.
			return Class.forName(s);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(classnotfoundexception);
		}
	}


	// XOR-decodes the obfuscated string constants of this class
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		int length = chars.length;
		int index = 0;
		if (index < length) do {
			int key;
			// Each character is XORed with one of five keys chosen by its position modulo 5, so
			// the key pattern repeats every five characters. Applying the routine twice restores
			// the input.
			switch (index % 5) {
			case 0:
				key = 111;
				break;
			case 1:
				key = 114;
				break;
			case 2:
				key = 95;
				break;
			case 3:
				key = 98;
				break;
			default:
				key = 77;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		} while (index < length);
		return new String(chars);
	}
}
