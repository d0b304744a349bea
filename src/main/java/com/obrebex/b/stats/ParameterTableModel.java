/*
 * Backs a Swing table whose columns are the cells of the current tempo row and whose rows are
 * parallel entries in five Vectors: a display label, a comment, a data source (a double array or a
 * VolumeNode), a render type and a sign. The constructor allocates the per-column arrays, builds
 * the rows, fills unset user entries from the current Levels page and computes totals. Edits
 * through setValueAt and resizes through setValue repeat the defaults and totals steps and then
 * refresh the table. Totals run column by column: each column's positive block minus its negative
 * block gives a net that is carried into the next column's offset, and the last column's end value
 * goes to the effects offset. Columns ending below zero are reported in a dialog, and the row data
 * can be written out as text and read back from an XmlElement tree.
 */
package com.obrebex.b.stats;

import com.obrebex.Application;
import com.obrebex.e.menu.ShiftTarget;
import com.obrebex.e.a.menu.ArrayResizer;
import com.obrebex.engine.AppContext;
import com.obrebex.gui.dialog.DialogInfo;
import com.obrebex.levels.Levels;
import com.obrebex.locale.LocaleProfile;
import com.obrebex.locale.StringConfig;
import com.obrebex.node.VolumeNode;
import com.obrebex.tools.xml.XmlElement;

import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class ParameterTableModel
    extends AbstractTableModel
    implements ShiftTarget
{
    private AppContext program;
    /**
     * Localized bundles loaded once per instance and passed to LocaleProfile.buildMap for every
     * fixed row label.
     */
    ResourceBundle[] bundles = LocaleProfile.loadBundles(decryptString(""));
    private VolumeNode rootNode;
    /**
     * User-editable entries for the positive block, with one array per tab (three tabs), indexed
     * by column; only the selected tab's array is placed in the rows.
     */
    private double values[][];
    /**
     * Flags parallel to values: true means the user typed the entry, so applyDefaults leaves it
     * alone; false lets it be overwritten from the levels.
     */
    private boolean used[][];
    /**
     * Negative-block counterpart of values, stored negated (applyDefaults writes -rightAux) so
     * that the row sign of -1 turns the entries back positive for display and summing.
     */
    private double secondValues[][];
    private boolean secondUsed[][];
    private double currentMax[];
    private double currentMin[];
    private double currentDefault[];
    /**
     * The A, D, S and R arrays are editable rows; A sits in the positive block, and D, S and R sit
     * in the negative block.
     */
    public double currentA[];
    public double currentD[];
    public double currentS[];
    public double currentR[];
    /**
     * Running carry per column: entry 0 is seeded from effects.pan in initRows, and computeRowSums
     * recomputes every later entry from the column before it.
     */
    private double currentOffset[];
    private boolean currentUsed[];
    /**
     * Per-column results of computeRowSums: the positive sum, the negative sum, their difference,
     * and the offset plus the net.
     */
    private double currentPos[];
    private double currentNeg[];
    private double currentNet[];
    private double currentEnd[];

    /**
     * The five Vectors are parallel, so index i in each describes table row i. Every row added
     * must append to all five, or the lookups by row index fall out of step.
     */
    private Vector rowDisplays;
    private StringConfig rows[];
    private Vector rowComments;
    private Vector rowCurrents;
    private Vector rowTypes;
    private Vector rowSigns;

    /**
     * Returns the label array built at the end of initRows; each rebuild replaces that array
     * rather than updating it.
     */
    public StringConfig[] getRowArray()
    {
        return rows;
    }

    public ParameterTableModel(AppContext newProgram)
    {
        program = newProgram;
        rootNode = newProgram.data.effects.songStore.getRoot();

        // The order matters: rows hold references to the arrays, so the arrays must exist before
        // initRows, and defaults must be in place before the first totals are computed.
        allocateArrays();
        initRows();
        applyDefaults();
        updateTotals();

        //  Subscribe to the state.

        newProgram.engineState.add(this);
    }

    /**
     * Sizes every per-column array to cellsPerRow. The two-dimensional arrays get three rows, one
     * per tab, matching the fixed loop count of 3 in writeState and setValue.
     */
    protected void allocateArrays()
    {
        //  Allocate arrays.

        values = new double[3][program.data.tempo.cellsPerRow];
        used = new boolean[3][program.data.tempo.cellsPerRow];
        secondValues = new double[3][program.data.tempo.cellsPerRow];
        secondUsed = new boolean[3][program.data.tempo.cellsPerRow];
        currentR = new double[program.data.tempo.cellsPerRow];
        currentMax = new double[program.data.tempo.cellsPerRow];
        currentMin = new double[program.data.tempo.cellsPerRow];
        currentDefault = new double[program.data.tempo.cellsPerRow];
        currentA = new double[program.data.tempo.cellsPerRow];
        currentD = new double[program.data.tempo.cellsPerRow];
        currentS = new double[program.data.tempo.cellsPerRow];
        currentOffset = new double[program.data.tempo.cellsPerRow];
        currentUsed = new boolean[program.data.tempo.cellsPerRow];

        currentPos = new double[program.data.tempo.cellsPerRow];
        currentNeg = new double[program.data.tempo.cellsPerRow];
        currentNet = new double[program.data.tempo.cellsPerRow];
        currentEnd = new double[program.data.tempo.cellsPerRow];
    }

    protected void initRows()
    {
        //  Initialize current arrays.

        for (int i = 0; i < program.data.tempo.cellsPerRow; i++)
        {
            // Seeds the fixed Min, Max and Default rows for the current position. Min holds the
            // negated pan so that, with the negative block's sign of -1, it displays and sums as
            // the pan value itself.
            currentMin[i] = -1.0 * program.data.effects.midiStore.getPan(program.getPosition(),
                i);
            currentMax[i] = program.data.effects.midiStore.getLevel(program.getPosition(),
                i);
            currentDefault[i] = program.data.effects.trackStore.getPan(program.getPosition(),
                i);
        }

        // Rows are rebuilt from scratch on each call, so the references to the arrays, which
        // setValue may have replaced while resizing, are picked up afresh.
        rowDisplays = new Vector(30, 10);
        rowComments = new Vector(30, 10);
        rowCurrents = new Vector(30, 10);
        rowTypes = new Vector(30, 10);
        rowSigns = new Vector(30, 10);

        rowDisplays.add(LocaleProfile.buildMap("", decryptString(""), bundles));
        rowComments.add("");
        // First block (sign +1): the selected tab's user values, the matching node rows, Max,
        // Default and A, closed by the positive-sum row of type 1.
        rowCurrents.add(values[program.data.effects.selectedTab]);
        rowTypes.add(new Integer(2));
        rowSigns.add(new Double(1.0));

        addNodeRows(1);

        rowDisplays.add(LocaleProfile.buildMap("", decryptString(""), bundles));
        rowComments.add("");
        rowCurrents.add(currentMax);
        rowTypes.add(new Integer(2));
        rowSigns.add(new Double(1.0));

        rowDisplays.add(LocaleProfile.buildMap("", decryptString(""), bundles));
        rowComments.add("");
        rowCurrents.add(currentDefault);
        rowTypes.add(new Integer(2));
        rowSigns.add(new Double(1.0));

        rowDisplays.add(LocaleProfile.buildMap("", decryptString(""), bundles));
        rowComments.add("");
        rowCurrents.add(currentA);
        rowTypes.add(new Integer(2));
        rowSigns.add(new Double(1.0));

        rowDisplays.add(LocaleProfile.buildMap("", decryptString(""), bundles));
        rowComments.add("");
        rowCurrents.add(currentPos);
        rowTypes.add(new Integer(1));
        rowSigns.add(new Double(1.0));

        //  Add the second block.

        rowDisplays.add(LocaleProfile.buildMap("", decryptString(""), bundles));
        rowComments.add("");
        // Second block: the selected tab's negated user values and the entries after them take
        // sign -1. The negative-sum row that closes the block has sign +1, because currentNeg
        // already holds positive amounts.
        rowCurrents.add(secondValues[program.data.effects.selectedTab]);
        rowTypes.add(new Integer(2));
        rowSigns.add(new Double(-1.0));

        addNodeRows(-1);

        rowDisplays.add(LocaleProfile.buildMap("", decryptString(""), bundles));
        rowComments.add("");
        rowCurrents.add(currentMin);
        rowTypes.add(new Integer(2));
        rowSigns.add(new Double(-1.0));

        rowDisplays.add(LocaleProfile.buildMap("", decryptString(""), bundles));
        rowComments.add("");
        rowCurrents.add(currentD);
        rowTypes.add(new Integer(2));
        rowSigns.add(new Double(-1.0));

        rowDisplays.add(LocaleProfile.buildMap("", decryptString(""), bundles));
        rowComments.add("");
        rowCurrents.add(currentS);
        rowTypes.add(new Integer(2));
        rowSigns.add(new Double(-1.0));

        rowDisplays.add(LocaleProfile.buildMap("", decryptString(""), bundles));
        rowComments.add("");
        rowCurrents.add(currentR);
        rowTypes.add(new Integer(2));
        rowSigns.add(new Double(-1.0));

        rowDisplays.add(LocaleProfile.buildMap("", decryptString(""), bundles));
        rowComments.add("");
        rowCurrents.add(currentNeg);
        rowTypes.add(new Integer(1));
        rowSigns.add(new Double(1.0));

        //  Add the third block.

        rowDisplays.add(LocaleProfile.buildMap("", decryptString(""), bundles));
        // Third block: the net (type 0), the carried offset (type 2) and the end value (type 0).
        rowComments.add("");
        rowCurrents.add(currentNet);
        rowTypes.add(new Integer(0));
        rowSigns.add(new Double(1.0));

        rowDisplays.add(LocaleProfile.buildMap("", decryptString(""), bundles));
        rowComments.add("");
        rowCurrents.add(currentOffset);
        rowTypes.add(new Integer(2));
        rowSigns.add(new Double(1.0));

        // Only the first column's offset comes from outside; updateTotals clears and recomputes
        // the rest.
        currentOffset[0] = program.data.effects.pan;

        rowDisplays.add(LocaleProfile.buildMap("", decryptString(""), bundles));
        rowComments.add("");
        rowCurrents.add(currentEnd);
        rowTypes.add(new Integer(0));
        rowSigns.add(new Double(1.0));

        //  Copy to a proper array.

        rows = new StringConfig[rowDisplays.size()];

        // The label array is a snapshot of rowDisplays for callers of getRowArray.
        for (int i = 0; i < rowDisplays.size(); i++)
        {
            rows[i] = (StringConfig)rowDisplays.elementAt(i);
        }
    }

    //  Convenience method to add rows.

    private void addNodeRows(int whichLevel)
    {
        // Walks the root's children and at most one level of grandchildren, adding a row for each
        // limited node whose type equals whichLevel. The level also becomes the row sign, so 1 and
        // -1 place nodes in the positive or negative block. Children that are not limited are
        // skipped together with their whole subtree.
        int childCount = rootNode.getChildCount();

        for (int i = 0; i < childCount; i++)
        {
            VolumeNode child = (VolumeNode)rootNode.getChildAt(i);

            // A limited leaf, or a limited child that is disabled, becomes a row itself. A limited
            // parent that is enabled is replaced by its limited grandchildren instead.
            if (child.isLimited())
            {
                //  Add row if it's a leaf or it's not enabled.

                if (child.isLeaf() || !child.isEnabled())
                {
                    //  Add row if its type matches the level.

                    if (child.type == whichLevel)
                    {
                        rowDisplays.add(LocaleProfile.buildMapWithKeys("",
                                child));
                        rowComments.add("");
                        // The node itself is stored as the row's source, so its value is read live
                        // through getLimitedExplicitTotal rather than copied.
                        rowCurrents.add(child);
                        rowTypes.add(new Integer(2));
                        rowSigns.add(new Double(whichLevel));
                    }
                }
                else
                {
                    //  Next generation.

                    int childrenCount = child.getChildCount();

                    for (int j = 0; j < childrenCount; j++)
                    {
                        VolumeNode grandchild =
                            (VolumeNode)child.getChildAt(j);
                        boolean limited = (grandchild.isLimited());

                        // Grandchildren are added whether or not they are leaves or enabled, and
                        // their own children are not visited.
                        if (limited && (grandchild.type == whichLevel))
                        {
                            rowDisplays.add(LocaleProfile.buildMapWithKeys("",
                                    grandchild));
                            rowComments.add("");
                            rowCurrents.add(grandchild);
                            rowTypes.add(new Integer(2));
                            rowSigns.add(new Double(whichLevel));
                        }
                    }
                }
            }
        }
    }

    public String[][] getDisplayRows()
    {
        // Each entry is a pair: the label resolved against the project file's name, and the row
        // comment.
        String array[][] = new String[rowDisplays.size()][];

        for (int i = 0; i < array.length; i++)
        {
            array[i] = new String[2];
            array[i][0] = ((StringConfig)rowDisplays.elementAt(i)).lookup(program.data.projectFile.getName());
            array[i][1] = rowComments.elementAt(i).toString();
        }

        return array;
    }

    public String getRowName(int rowNum)
    {
        return ((StringConfig)rowDisplays.elementAt(rowNum)).lookup(program.data.projectFile.getName());
    }

    /**
     * The column argument is ignored, and the type depends only on the row: 0 for the net and end
     * rows, 1 for the sum rows and 2 otherwise. getRenderType returns the same value.
     */
    public int getRowType(int rowNum,
                          int colNum)
    {
        return ((Integer)rowTypes.elementAt(rowNum)).intValue();
    }

    public int getRenderType(int rowNum,
                             int colNum)
    {
        return ((Integer)rowTypes.elementAt(rowNum)).intValue();
    }

    public void writeState(PrintWriter fp)
    {
        //  Write current parameters.

        fp.println(decryptString(""));

        // Writes one element per row, with cellsPerRow values each, but only for rows backed by a
        // double array or a VolumeNode. After these comes the block holding the per-tab arrays,
        // which readState takes as its last child.
        for (int i = 0; i < rowCurrents.size(); i++)
        {
            Object o = rowCurrents.elementAt(i);
            boolean isDoubleArray = (o instanceof double[]);

            if ((isDoubleArray) || (o instanceof VolumeNode))
            {
                fp.println(decryptString(""));

                if (o instanceof double[])
                {
                    double array[] = (double[])o;

                    for (int x = 0; x < program.data.tempo.cellsPerRow; x++)
                    {
                        fp.println(decryptString("") +
                                Double.toString(array[x]) + decryptString(""));
                    }
                }
                else
                {
                    VolumeNode node = (VolumeNode)o;

                    // Node rows are written with getExplicitTotal, whereas the table shows
                    // getLimitedExplicitTotal, and readState does not load node rows back.
                    for (int x = 0; x < program.data.tempo.cellsPerRow; x++)
                    {
                        fp.println(decryptString("") +
                                Double.toString(node.getExplicitTotal(x)) + decryptString(""));
                    }
                }

                fp.println(decryptString(""));
            }
        }

        fp.println(decryptString(""));

        //  Now write all the rest.

        for (int i = 0; i < 3; i++)
        {
            // For each of the three tabs, writes four groups in a fixed order: values, used,
            // secondValues, secondUsed. readState reads them back by position as children 0 to 3.
            fp.println(decryptString(""));
            fp.println(decryptString(""));

            for (int x = 0; x < values[i].length; x++)
            {
                fp.println(decryptString("") +
                    Double.toString(values[i][x]) + decryptString(""));
            }

            fp.println(decryptString(""));
            fp.println(decryptString(""));

            for (int k = 0; k < used[i].length; k++)
            {
                fp.println(decryptString("") +
                    Boolean.toString(used[i][k]) + decryptString(""));
            }

            fp.println(decryptString(""));
            fp.println(decryptString(""));

            for (int k = 0; k < secondValues[i].length; k++)
            {
                fp.println(decryptString("") +
                    Double.toString(secondValues[i][k]) + decryptString(""));
            }

            fp.println(decryptString(""));
            fp.println(decryptString(""));

            for (int k = 0; k < secondUsed[i].length; k++)
            {
                fp.println(decryptString("") +
                    Boolean.toString(secondUsed[i][k]) + decryptString(""));
            }

            fp.println(decryptString(""));
            fp.println(decryptString(""));
        }

        fp.println(decryptString(""));
        fp.println(decryptString(""));
    }

    public void readState(XmlElement windowNode)
    {
        //  Set once a row missing from the stored state has been skipped.

        int skipped = 0;

        // Every child but the last is a stored row; the last child holds the per-tab arrays and is
        // handled after this loop.
        for (int i = 0; i < windowNode.getChildCount() - 1; i++)
        {
            XmlElement kid = (XmlElement)windowNode.getChildren().elementAt(i);

            // When the stored row count differs from the current one, the stored element at the
            // index just before the D row is dropped. Each later stored element i is then loaded
            // into row i - 1; for example, if D is row 9, stored element 8 is skipped and stored
            // element 9 fills row 8. skipped is set to 1, not incremented.
            if (((windowNode.getChildCount() - 1) != rowCurrents.size()) &&
                ((i + 1) < rowCurrents.size()) &&
                (rowCurrents.get(i + 1) == currentD))
            {
                System.out.println(decryptString(""));
                skipped = 1;

                continue;
            }

            // Only array-backed rows are filled, one value per stored child in order; stored
            // elements that map to node rows are passed over.
            if (rowCurrents.get(i - skipped) instanceof double[])
            {
                double array[] = (double[])rowCurrents.elementAt(i - skipped);

                for (int j = 0; j < kid.getChildCount(); j++)
                {
                    XmlElement grandchild =
                        (XmlElement)kid.getChildren().elementAt(j);
                    array[j] = Double.parseDouble(grandchild.getAttribute(decryptString("")));
                }
            }
        }

        // The last child holds one element per tab, and element i fills tab i's four arrays from
        // its children 0 to 3, with 0.0 and false passed as the defaults.
        XmlElement valuesNode = (XmlElement)windowNode.getChildren().elementAt(windowNode.getChildCount() -
                1);

        for (int i = 0; i < valuesNode.getChildren().size(); i++)
        {
            XmlElement kid = (XmlElement)valuesNode.getChildren().elementAt(i);
            XmlElement childNode = (XmlElement)kid.getChildren().elementAt(0);

            for (int j = 0; j < childNode.getChildCount(); j++)
            {
                XmlElement grandchild = (XmlElement)childNode.getChildren().elementAt(j);
                values[i][j] = grandchild.getDouble(decryptString(""),
                        0.0);
            }

            childNode = (XmlElement)kid.getChildren().elementAt(1);

            for (int j = 0; j < childNode.getChildCount(); j++)
            {
                XmlElement grandchild = (XmlElement)childNode.getChildren().elementAt(j);
                used[i][j] = grandchild.getBoolean(decryptString(""),
                        decryptString(""),
                        decryptString(""), false);
            }

            childNode = (XmlElement)kid.getChildren().elementAt(2);

            for (int j = 0; j < childNode.getChildCount(); j++)
            {
                XmlElement grandchild = (XmlElement)childNode.getChildren().elementAt(j);
                secondValues[i][j] = grandchild.getDouble(decryptString(""),
                        0.0);
            }

            childNode = (XmlElement)kid.getChildren().elementAt(3);

            for (int j = 0; j < childNode.getChildCount(); j++)
            {
                XmlElement grandchild = (XmlElement)childNode.getChildren().elementAt(j);
                secondUsed[i][j] = grandchild.getBoolean(decryptString(""),
                        decryptString(""),
                        decryptString(""), false);
            }
        }

        //  Recompute the totals.

        updateTotals();

        //  Show the warning.

        showWarning();
    }

    //  Table Model Methods.

    public int getRowCount()
    {
        // One table row per entry in the parallel Vectors, including the sum and total rows.
        return (rowCurrents.size());
    }

    public int getColumnCount()
    {
        // One column per cell of a tempo row; the headers come from the current position's entry
        // in cellLabels.
        return (program.data.tempo.cellsPerRow);
    }

    public String getColumnName(int col)
    {
        return (program.data.tempo.cellLabels[program.getPosition()][col]);
    }

    static Class columnClass;

    public Class getColumnClass(int c)
    {
        // String.class is cached in a static field on the first call, so every column reports
        // String, and cells show the formatted text that getCellValue returns.
        return (columnClass == null) ? (columnClass = String.class) : columnClass;
    }

    public Object getCellValue(int row,
                               int col)
    {
        // The row sign is applied on the way out: a negative-block entry stored as -3 with sign -1
        // is shown as 3.
        double sign = ((Double)rowSigns.elementAt(row)).doubleValue();

        if (rowCurrents.elementAt(row) instanceof double[])
        {
            double array[] = (double[])rowCurrents.elementAt(row);

            if (array == null)
            {
                return ("");
            }

            return (program.data.midiConfig.formatValue(array[col] *
                    sign));
        }
        else
        {
            VolumeNode node = (VolumeNode)rowCurrents.elementAt(row);

            if (node == null)
            {
                return ("");
            }
            else
            {
                // Node rows show the limited total for this column, the same figure that
                // computeRowSums adds.
                return (program.data.midiConfig.formatValue(node.getLimitedExplicitTotal(col) *
                        sign));
            }
        }
    }

    public Object getValueAt(int row,
                             int col)
    {
        return (getCellValue(row, col));
    }

    public boolean isCellEditable(int row, int col)
    {
        // Editability is decided by identity against the selected tab's values and secondValues
        // arrays and the A, D, S and R arrays. A row is editable only if it holds one of those
        // exact arrays.
        if (rowCurrents.elementAt(row) == values[program.data.effects.selectedTab])
        {
            return (true);
        }
        else if (rowCurrents.elementAt(row) == secondValues[program.data.effects.selectedTab])
        {
            return (true);
        }
        else if (rowCurrents.elementAt(row) == currentR)
        {
            return (true);
        }
        else if (rowCurrents.elementAt(row) == currentA)
        {
            return (true);
        }
        else if (rowCurrents.elementAt(row) == currentD)
        {
            return (true);
        }
        else if (rowCurrents.elementAt(row) == currentS)
        {
            return (true);
        }

        return (false);
    }

    public void setValueAt(Object value, int row, int col)
    {
        double doubleValue = 0.0;

        try
        {
            doubleValue = program.data.midiConfig.parseValue(value.toString());
        }
        catch (Exception e)
        {
            //  Unparseable input counts as zero.
        }

        // Every editable row is array-backed, so the cast holds for them. The parsed value is
        // multiplied by the row sign of ±1: typing 4 into a negative-block row stores -4, which
        // getCellValue shows as 4 again.
        double array[] = (double[])rowCurrents.elementAt(row);
        array[col] = (doubleValue *
            ((Double)rowSigns.elementAt(row)).doubleValue());

        if (array == values[program.data.effects.selectedTab])
        {
            // Clearing a user entry drops its used flag and refills the entry from the levels at
            // once. Any other text marks the entry as set, so later applyDefaults calls keep it.
            if (value.toString().equals(""))
            {
                used[program.data.effects.selectedTab][col] = false;
                applyDefaults();
            }
            else
            {
                used[program.data.effects.selectedTab][col] = true;
            }
        }

        if (array == secondValues[program.data.effects.selectedTab])
        {
            if (value.toString().equals(""))
            {
                secondUsed[program.data.effects.selectedTab][col] = false;
                applyDefaults();
            }
            else
            {
                secondUsed[program.data.effects.selectedTab][col] = true;
            }
        }

        // Every edit recomputes all columns, because a change in one column shifts the offsets of
        // every column to its right.
        updateTotals();

        fireTableDataChanged();
    }

    private void applyDefaults()
    {
        //  Fill entries not set by the user from the levels.

        Levels paramLevels = program.data.effects.engineStore.getCurrentPage();

        // Only the selected tab is filled. Unused positive entries take leftAux, and unused
        // negative entries take the negated rightAux: rightAux 2.5 stores -2.5, which is shown and
        // summed as 2.5 under the row sign of -1.
        for (int i = 0; i < program.data.tempo.cellsPerRow; i++)
        {
            //  Positive.

            if (!used[program.data.effects.selectedTab][i])
            {
                values[program.data.effects.selectedTab][i] = paramLevels.leftAux(i);
            }

            //  Negative.

            if (!secondUsed[program.data.effects.selectedTab][i])
            {
                secondValues[program.data.effects.selectedTab][i] =
                    -1.0 * paramLevels.rightAux(i);
            }
        }
    }

    //  Called to recompute the totals.

    protected void updateTotals()
    {
        //  Clear the offsets after the first column.

        for (int i = 1; i < program.data.tempo.cellsPerRow; i++)
        {
            currentOffset[i] = 0.0;
        }

        // Columns must be processed left to right, because the call for column i writes the offset
        // that column i+1 starts from. With offset 10 in column 0 and nets 5, -20 and 3 across
        // three columns, the offsets become 10, 15 and -5, the end values become 15, -5 and -2,
        // and the last end value, -2, is written to effects.offset.
        for (int i = 0; i < program.data.tempo.cellsPerRow; i++)
        {
            computeRowSums(i);
        }

        //  Final total.

        program.data.effects.offset = currentOffset[program.data.tempo.cellsPerRow -
            1] + currentNet[program.data.tempo.cellsPerRow - 1];
    }

    //  Given a specific column do row sums.

    protected void computeRowSums(int i)
    {
        // All four results for this column are reset first, because the sums below accumulate with
        // +=.
        currentPos[i] = 0.0;
        currentNeg[i] = 0.0;
        currentNet[i] = 0.0;
        currentEnd[i] = 0.0;

        //  Positives, up to their sum row.

        int j = 0;

        // Rows are summed from the top, each multiplied by its sign, until the first row with a
        // blank comment, which ends the positive block.
        for (j = 0; j < rowComments.size(); j++)
        {
            boolean isBlank = (rowComments.elementAt(j).equals(""));

            if (isBlank)
            {
                break;
            }

            double sign = (Double)rowSigns.elementAt(j);

            if (rowCurrents.elementAt(j) instanceof double[])
            {
                double[] doubleAt = (double[])rowCurrents.elementAt(j);
                currentPos[i] += (doubleAt[i] * sign);
            }
            else
            {
                VolumeNode node = (VolumeNode)rowCurrents.elementAt(j);
                currentPos[i] += (node.getLimitedExplicitTotal(i) * sign);
            }
        }

        //  Skip the separating row.

        j++;

        //  Negatives, up to their sum row.

        for (; j < rowComments.size(); j++)
        {
            // After skipping one row, the negative block is summed the same way until the next row
            // with a blank comment.
            boolean isBlank = (rowComments.elementAt(j).equals(""));

            if (isBlank)
            {
                break;
            }

            double sign = ((Double)rowSigns.elementAt(j)).doubleValue();

            if (rowCurrents.elementAt(j) instanceof double[])
            {
                double[] doubleAt = (double[])rowCurrents.elementAt(j);
                currentNeg[i] += (doubleAt[i] * sign);
            }
            else
            {
                VolumeNode node = (VolumeNode)rowCurrents.elementAt(j);
                currentNeg[i] += (node.getLimitedExplicitTotal(i) * sign);
            }
        }

        // The net is the positive sum minus the negative sum; for example, a positive sum of 12
        // and a negative sum of 7 give 5.
        currentNet[i] = currentPos[i];
        currentNet[i] -= currentNeg[i];

        //  Add new offset.

        if (i < (program.data.tempo.cellsPerRow - 1))
        {
            // The carry into the next column is this column's end value. The last column has no
            // successor, so no index past the array is written.
            currentOffset[i + 1] = currentOffset[i] + currentNet[i];
        }

        currentEnd[i] = currentOffset[i] + currentNet[i];
    }

    //  ShiftTarget methods.

    public int[] getValues()
    {
        return (null);
    }

    public int getCount()
    {
        return (3810);
    }

    public void setValue(int i, Object value)
    {
        //  Incorporate new program length.

        if (value instanceof ArrayResizer)
        {
            // A contracting resizer replaces every per-column array with what resizeDouble or
            // resizeBoolean returns for it; any other value leaves the arrays as they are.
            ArrayResizer resizer = (ArrayResizer)value;

            if (resizer.isContracting())
            {
                //  Shrinking.

                for (int j = 0; j < 3; j++)
                {
                    values[j] = resizer.resizeDouble(values[j]);
                    used[j] = resizer.resizeBoolean(used[j]);
                    secondValues[j] = resizer.resizeDouble(secondValues[j]);
                    secondUsed[j] = resizer.resizeBoolean(secondUsed[j]);
                }

                currentR = resizer.resizeDouble(currentR);
                currentMax = resizer.resizeDouble(currentMax);
                currentMin = resizer.resizeDouble(currentMin);
                currentDefault = resizer.resizeDouble(currentDefault);
                currentA = resizer.resizeDouble(currentA);
                currentD = resizer.resizeDouble(currentD);
                currentS = resizer.resizeDouble(currentS);
                currentOffset = resizer.resizeDouble(currentOffset);
                currentUsed = resizer.resizeBoolean(currentUsed);
                currentPos = resizer.resizeDouble(currentPos);
                currentNeg = resizer.resizeDouble(currentNeg);
                currentNet = resizer.resizeDouble(currentNet);
                currentEnd = resizer.resizeDouble(currentEnd);
            }
        }

        //  Rebuild the rows.

        initRows();

        //  Recompute current values.

        if (value.toString().startsWith(decryptString("")))
        {
            StringTokenizer tokens = new StringTokenizer(value.toString(),
                    "");

            tokens.hasMoreTokens();

            applyDefaults();
        }
        else
        {
            applyDefaults();
        }

        // The refresh order mirrors the constructor's: totals after the defaults, then the
        // below-zero warning and a table refresh.
        updateTotals();
        showWarning();
        fireTableDataChanged();
    }

    public void showWarning()
    {
        // Collects the labels of every column whose end value is below zero; if there are none,
        // the method returns without showing anything. Otherwise the list fills the single
        // argument of a localized message, and the message is added to the host's content view as
        // a DialogInfo.
        boolean found = false;

        int count = 0;

        String latestReason = "";

        //  Collect the names of the columns that end below zero.

        for (int i = 0; i < program.data.tempo.cellsPerRow; i++)
        {
            double dd = currentEnd[i];

            if (dd < 0.0)
            {
                // The separator goes before every label except the first.
                if (count != 0)
                {
                    latestReason = latestReason + decryptString("");
                }

                latestReason = latestReason + program.data.tempo.cellLabels[program.getPosition()][i];

                count++;
                found = true;
            }
        }

        if (!found)
        {
            return;
        }

        // The bundle is looked up for the application's current locale, separately from the
        // bundles field.
        ResourceBundle bundle = ResourceBundle.getBundle(decryptString(""),
                Application.getStrings().getLocale());

        Object[] messageArgs = new Object[1];
        messageArgs[0] = latestReason;

        String message = MessageFormat.format(bundle.getString(decryptString("")),
                messageArgs);

        DialogInfo dialogInfo = new DialogInfo(decryptString(""), bundle.getString(decryptString("")), message);

        program.getHost().getContentView().addItem(dialogInfo);
    }

    /**
     * Turns a missing class into a NoClassDefFoundError with the original exception as its cause.
     * The outer catch passes any throwable on through rethrow without wrapping it.
     */
    static Class classForName(String className)
    {
        try
        {

            try
            {
                return Class.forName(className);
            }
            catch (ClassNotFoundException notFound)
            {
                NoClassDefFoundError error = new NoClassDefFoundError();
                throw ((NoClassDefFoundError)error.initCause(notFound));
            }
        }
        catch (Throwable problem)
        {
            throw rethrow(problem);
        }
    }

    /**
     * XORs each character with one of five keys chosen by its position modulo 5 and returns the
     * result. Because XOR undoes itself, applying this twice to a string gives the string back.
     */
    private static String decryptString(String string)
    {
        char[] chars = string.toCharArray();
        int i = 0;

        if (i < chars.length) do
        {
            int key;

            switch (i % 5)
            {
                case 0:
                    key = 29;
                    break;

                case 1:
                    key = 67;
                    break;

                case 2:
                    key = 27;
                    break;

                case 3:
                    key = 38;
                    break;

                default:
                    key = 39;
                    break;
            }

            chars[i] = (char)(chars[i] ^ key);
            i++;
        }
        while (i < chars.length);

        return new String(chars);
    }

    /**
     * The cast to the type parameter T is unchecked, so the throwable is thrown as it is, checked
     * or not, without callers having to declare it. The RuntimeException return type only lets
     * callers write throw rethrow(...); the method never returns.
     */
    private static < T extends Throwable > RuntimeException rethrow(Throwable problem) throws T
    {
        throw(T)problem; //rethrow without declaring the checked type
    }
}
