/*
 * Holds a 20-row grid of statistics derived from engine nodes, with one column per month of the
 * program's tempo data, and exposes it as a read-only table model. The constructor builds
 * localized column configs and row names, sizes the grid, computes it, and then registers itself
 * with the engine state. setValue rebuilds the names when given 0, reallocates the grid when the
 * target is an expanding ArrayResizer, recomputes, and fires a structure or data change. Only rows
 * of type 1 in columnTypes show numbers.
 */
package com.obrebex.table2;

import com.obrebex.engine.AppContext;
import com.obrebex.e.menu.ShiftTarget;
import com.obrebex.e.a.menu.ArrayResizer;
import com.obrebex.gui.field.PercentSuffixVerifier;
import com.obrebex.locale.LocaleProfile;
import com.obrebex.locale.StringConfig;
import com.obrebex.levels.Levels;
import com.obrebex.node.ParamNode;
import com.obrebex.node.VolumeNode;

import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

public class StatsTableModel extends AbstractTableModel implements ShiftTarget {

	private AppContext program;
    /**
     * Formats the percentage rows below index 18.
     */
    protected PercentSuffixVerifier stats = new PercentSuffixVerifier();
    /**
     * Indexed values[row][month]. Rows 0, 5, 6, 10, 11, 16 and 17 are never written, so they stay
     * 0; they are also the rows typed as non-numeric.
     */
    protected double[][] values;
    protected StringConfig[] columns;
    /**
     * Type per row index, despite the name: 1 is numeric, while 0 and 2 show no number and are
     * coloured black and white by the renderer. Its length of 20 must match the rows of values and
     * columnNames.
     */
    protected int[] columnTypes = {0,1,1,1,1,2,0,1,1,1,2,0,1,1,1,1,2,0,1,1};
    protected String[] columnNames;
    private ResourceBundle[] bundles = LocaleProfile.loadBundles(decodeString(""));


    public StringConfig[] getColumns() {
        return columns;
    }

    /**
     * Order matters: names and configs must exist, and the grid must be sized from totalMonths,
     * before computeValues writes into it.
     */
    public StatsTableModel(AppContext program) {
        this.program = program;
        initColumns(program); //NOTE - NEED THIS FOR INIT STRING VALUES -- OTHER WAY?
        // 20 rows must match the lengths of columnTypes and columnNames, or getValueAt and
        // getRowName index out of range.
        values = new double[20][program.data.tempo.totalMonths];
        computeValues();

        program.engineState.add(this);

    }

    /**
     * Rebuilds the 20 configs and 20 row names from the current locale's bundle. The blank names
     * sit at exactly the type 0 and type 2 positions.
     */
    private void initColumns(AppContext program) {
        ResourceBundle bundle = ResourceBundle.getBundle(decodeString(""), program.locale.getLocale());
        columns = new StringConfig[]{
                LocaleProfile.buildMap("", decodeString(""), bundles),
                LocaleProfile.buildMap("", decodeString(""), bundles),
                LocaleProfile.buildMap("", decodeString(""), bundles),
                LocaleProfile.buildMap("", decodeString(""), bundles),
                LocaleProfile.buildMap("", decodeString(""), bundles),
                new StringConfig(),
                LocaleProfile.buildMap("", decodeString(""), bundles),
                LocaleProfile.buildMap("", decodeString(""), bundles),
                LocaleProfile.buildMap("", decodeString(""), bundles),
                LocaleProfile.buildMap("", decodeString(""), bundles),
                new StringConfig(),
                LocaleProfile.buildMap("", decodeString(""), bundles),
                LocaleProfile.buildMap("", decodeString(""), bundles),
                LocaleProfile.buildMap("", decodeString(""), bundles),
                LocaleProfile.buildMap("", decodeString(""), bundles),
                LocaleProfile.buildMap("", decodeString(""), bundles),
                new StringConfig(),
                LocaleProfile.buildMap("", decodeString(""), bundles),
                LocaleProfile.buildMap("", decodeString(""), bundles),
                LocaleProfile.buildMap("", decodeString(""), bundles)
        };
        columnNames = new String[]{
                "",
                bundle.getString(decodeString("")),
                bundle.getString(decodeString("")),
                bundle.getString(decodeString("")),
                bundle.getString(decodeString("")),
                "",
                "",
                bundle.getString(decodeString("")),
                bundle.getString(decodeString("")),
                bundle.getString(decodeString("")),
                "",
                "",
                bundle.getString(decodeString("")),
                bundle.getString(decodeString("")),
                bundle.getString(decodeString("")),
                bundle.getString(decodeString("")),
                "",
                "",
                bundle.getString(decodeString("")),
                bundle.getString(decodeString(""))
        };
    }

    /**
     * Fills each numeric row month by month as a ratio times 100. For example, a numerator of 25
     * over a denominator of 200 stores 12.5. A zero denominator yields an infinity, which
     * getValueAt replaces with a fixed string.
     */
    protected void computeValues() {
        ParamNode pnFull, pnHalf, pnQuarter, pnOther; VolumeNode vnOrig, vnNew; Levels levels; double diff,val;
        int i;

        //% 1/4
        pnQuarter = program.data.effects.sequenceStore.findNode(decodeString(""));
        pnHalf    = program.data.effects.sequenceStore.findNode(decodeString(""));
        for( i=0; i<program.data.tempo.totalMonths; i++ )
            values[1][i] = ( pnQuarter.values[i] * 100.0d / pnHalf.values[i] );

        //% SUM
        pnQuarter = program.data.effects.sequenceStore.findNode(decodeString(""));
        pnHalf    = program.data.effects.sequenceStore.findNode(decodeString(""));
        pnFull    = program.data.effects.sequenceStore.findNode(decodeString(""));
        for( i=0; i<program.data.tempo.totalMonths; i++ )
            values[2][i] = ( ( pnQuarter.values[i] + pnHalf.values[i] ) * 100.0d / pnFull.values[i] );

        //% DIFF
        pnQuarter = program.data.effects.sequenceStore.findNode(decodeString(""));
        pnHalf    = program.data.effects.sequenceStore.findNode(decodeString(""));
        pnFull    = program.data.effects.sequenceStore.findNode(decodeString(""));
        for( i=0; i<program.data.tempo.totalMonths; i++ )	{
            values[3][i] = pnQuarter.values[i] * 100.0d / pnFull.values[i];
            values[4][i] = ( ( pnQuarter.values[i] + pnHalf.values[i] ) * 100.0d / pnFull.values[i] );
        }

        //% OrigDiffs
        pnHalf    = program.data.effects.sequenceStore.findNode(decodeString(""));
        pnQuarter = program.data.effects.sequenceStore.findNode(decodeString(""));
        pnOther   = program.data.effects.sequenceStore.findNode(decodeString(""));
        pnFull    = program.data.effects.sequenceStore.findNode(decodeString(""));
        for( i=0; i<program.data.tempo.totalMonths; i++ )	{
            values[7][i] = pnHalf.values[i] * 100.0d / pnFull.values[i];
            values[8][i] = ( ( pnHalf.values[i] + pnQuarter.values[i] ) * 100.0d / pnFull.values[i] );
            values[9][i] = pnOther.values[i] * 100.0d / pnFull.values[i];
        }

        //% SS
        pnQuarter = program.data.effects.sequenceStore.findNode(decodeString(""));
        pnHalf    = program.data.effects.sequenceStore.findNode(decodeString(""));
        vnOrig = program.data.effects.songStore.findNode(decodeString(""));
        vnNew  = program.data.effects.songStore.findNode(decodeString(""));
        levels = program.data.effects.engineStore.getCurrentPage();
        for( i=0; i<program.data.tempo.totalMonths; i++ )	{
            diff = program.data.effects.keyStore.getAmount(i);
            values[12][i] = ( diff * 100.0d / pnQuarter.values[i] );
            values[13][i] = ( diff - vnNew.getTotal(i) ) * 100.0d / pnHalf.values[i] ;
            values[14][i] = levels.valueDifference(i) * 100.0d / levels.leftValue(i);
            values[15][i] = ( diff - vnOrig.getTotal(i) ) * 100.0d / levels.leftValue(i);
        }

        //% DeltaSS
        for( i=0; i<program.data.tempo.totalMonths; i++ )	{
            diff = program.data.effects.keyStore.getDelta(i);

            // val is the sign of the delta, and only a positive delta fills row 18. A delta of 1.5
            // gives 1.5 * 100 / 7.5 = 20. A zero or negative delta stores 0, which getValueAt
            // shows as a fixed string.
            val = ( diff < 0 ? -1 : ( diff == 0 ? 0 : 1) );
            if ( val > 0 )	{
                //% Max Inc
                values[18][i] = diff * 100.0d / 7.5d;
            }	else
                values[18][i] = 0;
        }

        // Row 19 copies a node's raw values with no percentage scaling, and like row 18 it is
        // formatted through midiConfig.
        for( i=0; i<program.data.tempo.totalMonths; i++ )
            values[19][i] = program.data.effects.sequenceStore.findNode(decodeString("")).values[i];
        
        if (AppContext.debugEnabled) {
        	updateCount++;
        }
    }

    /**
     * Returns one single-element row per column config, each looked up by the project file's name,
     * so its length follows columns (20).
     */
    public String[][] getCellStrings() {
        String[][] s = new String[columns.length][];
        for (int i=0;i<s.length;i++ ) {
            s[i] = new String[1];
            s[i][0] = this.columns[i].lookup(program.data.projectFile.getName());
        }
        return s;
    }

    /**
     * The second parameter is unused; rows are indexed directly.
     */
    public String getRowName(int rowIndex, int type) {
        return columnNames[rowIndex];
    }

    public int getRowType(int rowIndex, int type) {
        return columnTypes[rowIndex];
    }

    /**
     * Rows are the 20 statistics and columns are months, which transposes the usual layout.
     */
    public int getRowCount() {
        return values.length;
    }

    /**
     * Must agree with the second dimension of values; setValue reallocates only for an expanding
     * ArrayResizer target.
     */
    public int getColumnCount() {
        return program.data.tempo.totalMonths;
    }

    public String getColumnName(int columnIndex) {
        return program.data.tempo.shortTitles[columnIndex];
    }

    static Class cachedClass;
    public Class getColumnClass(int columnIndex) {
        // Caches String.class on first use; every column reports String because getValueAt returns
        // formatted text.
        return cachedClass == null ? cachedClass = String.class : cachedClass;
    }

    /**
     * Checks run in order: non-numeric rows give "", infinities give a fixed string, and rows 18
     * and up give a fixed string when zero or negative. Otherwise rows 18 and up use midiConfig's
     * format and the other numeric rows use the percent formatter.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnTypes[rowIndex] != 1)
            return "";
        else {
            if((values[rowIndex][columnIndex] == Double.POSITIVE_INFINITY) ||
                    (values[rowIndex][columnIndex] == Double.NEGATIVE_INFINITY))
                return decodeString("");
            if (rowIndex >= 18)
                if (values[rowIndex][columnIndex] <= 0)
                    return decodeString("");
                else return program.data.midiConfig.formatValue(values[rowIndex][columnIndex]);
            else
            return stats.format(values[rowIndex][columnIndex]);
        }
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    public int[] getValues() { return null; }

    public int getCount() {
        return 30 * 157;
    }

    /**
     * Reallocation happens before computeValues so the new month count gets filled. The structure
     * event makes JTable re-query its columns; a data event follows unless updateCount is zero.
     */
    public void setValue(int value, Object target) {
        boolean changed = false;
        if (value == 0)
            initColumns(program);
        if ((target instanceof ArrayResizer) && ((ArrayResizer)target).isExpanding()) {
            values = new double[20][program.data.tempo.totalMonths];
            changed = true;
        }
        computeValues();
        if (changed) {
            fireTableStructureChanged();
            if (updateCount == 0) return;
        }
        fireTableDataChanged();
    }

    /**
     * Wraps ClassNotFoundException in a NoClassDefFoundError with the original as its cause, so
     * callers need no checked-exception handling.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
    
    /**
     * Returns a string of the same length with each character XORed; XOR is its own inverse, so
     * applying it twice restores the input.
     */
    private static String decodeString(String input) {
		char[] ca = input.toCharArray();
		int length = ca.length;
		int i = 0;
		// XOR each character with a repeating five-value key
		if (i < length) do {
			ca[i] = (char) (ca[i] ^ (i % 5 == 0 ? 58 : (i % 5 == 1 ? 83
					: (i % 5 == 2 ? 101 : (i % 5 == 3 ? 6 : 26)))));
			i++;
		} while (i < length);
		return new String(ca);
	}
    
    /**
     * Incremented by computeValues only while AppContext.debugEnabled is set; the renderer and
     * setValue read it to choose branches.
     */
    public static int updateCount;

}
