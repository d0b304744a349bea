/*
 * Builds per-period grids of values and totals from a list of Row items, and serves them to a
 * table, two tree-table views and five nodes from the project's effect stores. Items enter through
 * addItem, setItem, removeItem or load, and each change ends in recalculate. Recalculate lays out
 * labels and zeroed cells from the project's tempo settings. It then sums each item's per-cell and
 * per-period figures into those cells and nodes, and refreshes whichever tree views exist. The
 * items Vector is shared with the RowTableModel, so the table and the grids read the same list.
 * The model adds itself to the project's engine state, and any setValue call on it triggers a full
 * recalculation.
 */
package com.obrebex.mixer.table;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.e.menu.ShiftTarget;
import com.obrebex.node.ParamNode;
import com.obrebex.node.VolumeNode;
import com.obrebex.tools.xml.XmlElement;
import com.obrebex.ui.view.tree.table.TreeModelBase;
import com.obrebex.ui.view.tree.table.TreeView;

import java.io.PrintWriter;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class MixerModel implements ShiftTarget
{
	/**
	 * Gives access to the tempo settings, the effect stores and the value formatter used by every
	 * rebuild.
	 */
	private AppContext project;
    /**
     * Last id handed out by allocateId; load raises it above every loaded sequence index.
     */
    private int nextId = 0;
    /**
     * Per-period sums of getDelay for items whose getSize is 0; totalsB takes size 1 and totalsC
     * size 2, and items of any other size add to none of them.
     */
    private ParamNode totalsA;
    private ParamNode totalsB;
    private ParamNode totalsC;
    /**
     * Song-store nodes that recalculate drives: rowSumsA goes down by each item's hold and attack
     * values, and rowSumsB goes up by its decay and release values, per period and, for the
     * current period, per cell.
     */
    private VolumeNode rowSumsA;
    private VolumeNode rowSumsB;
    /**
     * Built over the same items Vector as this model, so it sees every add, set, remove and sort
     * made here.
     */
    private RowTableModel tableModel;
    /**
     * Kept in the order sortItems leaves it; every entry is cast to Row, so only Row instances may
     * be stored.
     */
    private Vector items;
    /**
     * The grids are indexed [period][cell], and each has a per-period total array beside it;
     * recalculate allocates all of them afresh, so array references taken earlier go stale after
     * any change.
     */
    private double[][] gains;
    private double[] gainTotals;
    private double[][] pans;
    private double[] panTotals;
    private double[][] levels;
    private double[] levelTotals;
    private double[][] sends;
    private double[] sendTotals;
    protected double[][] reverbs;
    protected double[] reverbTotals;
    /**
     * Per period: names holds its title, and per cell labels holds the display text, numbers the
     * full year and offsets the month index from 0 to 11.
     */
    public String[] names;
    public String[][] labels;
    public int[][] numbers;
    public int[][] offsets;
    /**
     * Indexed by month 0 to 11 when labels are built, so it needs at least twelve entries.
     */
    private String[] trackNames;
    /**
     * Both stay null until getDetailTree is first called, and rebuildDetailTree does nothing
     * before then; the summary pair works the same way through getSummaryTree.
     */
    private DetailTreeModel detailModel = null;
    private DefaultMutableTreeNode detailRoot = null;
    private SummaryTreeModel summaryModel = null;
    private DefaultMutableTreeNode summaryRoot = null;
    /**
     * Returned by getValues as the array itself, not a copy.
     */
    protected int[] ids;

    /**
     * Order matters: the items Vector and the five nodes must exist before recalculate runs, since
     * it resets the items and writes into every one of those nodes.
     */
    public MixerModel(AppContext project) {
        this.trackNames = Application.getStrings().getStrings(decode(""));
        this.ids = new int[] { 499 };
        this.project = project;
        this.totalsA = project.data.effects.sequenceStore.findNode(decode(""));
        this.totalsB = project.data.effects.sequenceStore.findNode(decode(""));
        this.totalsC = project.data.effects.sequenceStore.findNode(decode(""));
        this.rowSumsA = project.data.effects.songStore.findNode(decode(""));
        this.rowSumsB = project.data.effects.songStore.findNode(decode(""));
        this.items = new Vector<Object>();
        this.tableModel = new RowTableModel(project, this.items);
        this.recalculate();
        project.engineState.add(this);
    }

    /**
     * The table reads the shared items Vector; addItem, setItem and removeItem announce structure
     * changes to it.
     */
    public TableModel getTableModel() {
        return this.tableModel;
    }

    /**
     * Pre-increments, so on a fresh model the first id is 1; if load found sequence indices 3 and
     * 7, nextId is 8 and the next call returns 9.
     */
    public int allocateId() {
        this.nextId++;
        return this.nextId;
    }

    /**
     * Linear search for the first SequenceTree whose sequenceIndex equals n, skipping other Row
     * kinds; -1 returns null at once, without the console line that a failed search prints.
     */
    public SequenceTree findById(final int n) {
        final boolean debugMode = Row.debugMode;
        if (n == -1) {
            return null;
        }
        for (int size = this.items.size(), i = 0; i < size; ++i) {
            if (debugMode) {
                return null;
            }
            if (this.items.elementAt(i) instanceof SequenceTree) {
                if (((SequenceTree) this.items.elementAt(i)).sequenceIndex == n) {
                    return (SequenceTree) this.items.elementAt(i);
                }
            }
            if (debugMode) {
                break;
            }
        }
        System.out.println(decode("") + n + "");
        return null;
    }

    /**
     * Sorting and recalculating come before the notice, so the table hears of the change only once
     * order and grids are final.
     */
    public void addItem(final Row row) {
        this.items.addElement(row);
        this.sortItems();
        this.recalculate();
        this.tableModel.fireTableStructureChanged();
    }

    /**
     * The index refers to the current sorted order, which any add or set may shift.
     */
    public Row getItem(int n) {
        return (Row) this.items.elementAt(n);
    }

    /**
     * Removing one element leaves the rest in their sorted order, so no re-sort is needed before
     * recalculating.
     */
    public void removeItem(int n) {
        this.items.removeElementAt(n);
        this.recalculate();
        this.tableModel.fireTableStructureChanged();
    }

    /**
     * The replacement is then re-sorted, so it may end up at a different index than n.
     */
    public void setItem(int n, final Row row) {
        this.items.setElementAt(row, n);
        this.sortItems();
        this.recalculate();
        this.tableModel.fireTableStructureChanged();
    }

    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Compares every ordered pair (i, j), including j before i, and swaps when item i compares
     * greater than item j. This leaves the items in descending compareTo order. For example,
     * values 2, 1, 3 become 1, 2, 3 after i = 0, then 2, 1, 3, and end as 3, 2, 1. It always makes
     * n squared comparisons.
     */
    private void sortItems() {
        final int size = this.items.size();
        for (int i = 0; i < size; ++i) {
            for (int j = 0; j < size; ++j) {
                // Both rows are read again on every inner step because an earlier swap may have
                // changed what sits at i.
                final Row row = (Row) this.items.elementAt(i);
                final Row row2 = (Row) this.items.elementAt(j);
                if (row.compareTo(row2) <= 0) {
                	continue;
                }
                this.items.setElementAt(row2, i);
                this.items.setElementAt(row, j);
            }
        }
    }

    /**
     * Reads one cell from the last recalculation; n is the period and n2 the cell, which runs
     * below 12 for other periods and below the tempo's cellsPerRow for the current one.
     */
    public double getGain(final int n, final int n2) {
        return this.gains[n][n2];
    }

    /**
     * Summed from each item's getStart, not from the gain cells, so it need not equal the sum of
     * that period's cells.
     */
    public double getGainTotal(final int n) {
        return this.gainTotals[n];
    }

    public double getPan(final int n, final int n2) {
        return this.pans[n][n2];
    }

    /**
     * Summed from each item's getEnd, separately from the pan cells.
     */
    public double getPanTotal(final int n) {
        return this.panTotals[n];
    }

    public double getLevel(final int n, final int n2) {
        return this.levels[n][n2];
    }

    /**
     * Summed from each item's getHold, separately from the level cells.
     */
    public double getLevelTotal(final int n) {
        return this.levelTotals[n];
    }

    public double getSend(final int n, final int n2) {
        return this.sends[n][n2];
    }

    /**
     * Summed from each item's getDecay, separately from the send cells.
     */
    public double getSendTotal(final int n) {
        return this.sendTotals[n];
    }

    public double getReverb(final int n, final int n2) {
        return this.reverbs[n][n2];
    }

    /**
     * Summed from each item's getDelay; the same values are split by size into totalsA, totalsB
     * and totalsC.
     */
    public double getReverbTotal(final int n) {
        return this.reverbTotals[n];
    }

    // Rebuilds the per-row monthly values, labels and totals from all items.
    private void recalculate() {
        final boolean debugMode = Row.debugMode;
        // Every item is reset before any of its getters are read below.
        int i = 0;
        while (i < this.items.size()) {
            ((Row) this.items.elementAt(i)).reset();
            ++i;
            if (debugMode) {
            	break;
            }
            if (debugMode) {
            	break;
            }
        }
        // i now holds the current year; earlier periods count back from it, and later periods
        // count forward from endYear.
        i = this.project.data.tempo.currentYear;
        final int nextYear = this.project.data.tempo.endYear;
        final int current = this.project.data.tempo.getCurrentIndex();
        final String[] rowNames = this.project.data.tempo.longTitles;
        // There are rowCount periods in all; the one at index current gets cellsPerRow cells, and
        // every other period gets twelve.
        final int rowCount = this.project.data.tempo.totalMonths;
        // These are month indices from 0 to 11: startMonth opens the earlier periods and the
        // current one, and later periods begin one month after endMonth.
        final int startMonth = this.project.data.tempo.firstWeekday;
        final int endMonth = this.project.data.tempo.daysInMonth;
        final int monthCount = this.project.data.tempo.cellsPerRow;
        this.reverbs = new double[rowCount][];
        this.sends = new double[rowCount][];
        this.levels = new double[rowCount][];
        this.gains = new double[rowCount][];
        this.pans = new double[rowCount][];
        this.reverbTotals = new double[rowCount];
        this.sendTotals = new double[rowCount];
        this.levelTotals = new double[rowCount];
        this.gainTotals = new double[rowCount];
        this.panTotals = new double[rowCount];
        this.names = new String[rowCount];
        this.labels = new String[rowCount][];
        this.numbers = new int[rowCount][];
        this.offsets = new int[rowCount][];
        // First pass: sizes each period and fills labels, years and month offsets, leaving every
        // value cell at zero for the second pass to add to.
        for (int index = 0; index < rowCount; ++index) {
            this.names[index] = rowNames[index];
            if (index != current) {
                this.reverbs[index] = new double[12];
                this.sends[index] = new double[12];
                this.levels[index] = new double[12];
                this.gains[index] = new double[12];
                this.pans[index] = new double[12];
                this.labels[index] = new String[12];
                this.numbers[index] = new int[12];
                this.offsets[index] = new int[12];
                if (index < current) {
                    // With currentYear 2024 and current 2, period 0 starts in 2022 and period 1 in
                    // 2023.
                    int year = i - (current - index);
                    String yearText;
                    // The label year is the year's text from its third character on, so 2024 gives
                    // "24"; for a one-digit year such as 5, substring throws and the full text "5"
                    // is used instead.
                    try {
                        final String digits = Integer.toString(year);
                        yearText = digits.substring(2);
                    }
                    catch (IndexOutOfBoundsException ex) {
                        yearText = Integer.toString(year);
                    }
                    // The month wraps to 0 after 11, and the year advances with it; with
                    // startMonth 3, the twelve cells cover months 3 to 11 of the start year and 0
                    // to 2 of the next.
                    int month = startMonth;
                    int k = 0;
                    while (k < 12) {
                        if (month >= 12) {
                            month = 0;
                            ++year;
                            try {
                                final String digits = Integer.toString(year);
                                yearText = digits.substring(2);
                            }
                            catch (IndexOutOfBoundsException ex) {
                                yearText = Integer.toString(year);
                            }
                        }
                        // Joins the short year and the month name with a space, e.g. "22" and the
                        // name at index 3.
                        this.labels[index][k] = yearText + " " + this.trackNames[month];
                        this.numbers[index][k] = year;
                        this.offsets[index][k] = month;
                        this.reverbs[index][k] = 0.0;
                        this.sends[index][k] = 0.0;
                        this.levels[index][k] = 0.0;
                        this.gains[index][k] = 0.0;
                        this.pans[index][k] = 0.0;
                        ++k;
                        ++month;
                        if (debugMode) {
                        	break;
                        }
                    }
                }
                else {
                    // With endYear 2025 and current 2, period 3 starts in 2025 and period 4 in
                    // 2026.
                    int year = nextYear + (index - current - 1);
                    String yearText;
                    try {
                        final String digits = Integer.toString(year);
                        yearText = digits.substring(2);
                    }
                    catch (IndexOutOfBoundsException ex) {
                        yearText = Integer.toString(year);
                    }
                    // If endMonth is 11, the first cell wraps straight to month 0 of the following
                    // year.
                    int month = endMonth + 1;
                    int k = 0;
                    while (k < 12) {
                        if (month >= 12) {
                            month = 0;
                            ++year;
                            try {
                                final String digits = Integer.toString(year);
                                yearText = digits.substring(2);
                            }
                            catch (IndexOutOfBoundsException ex) {
                                yearText = Integer.toString(year);
                            }
                        }
                        this.labels[index][k] = yearText + " " + this.trackNames[month];
                        this.numbers[index][k] = year;
                        this.offsets[index][k] = month;
                        this.reverbs[index][k] = 0.0;
                        this.sends[index][k] = 0.0;
                        this.levels[index][k] = 0.0;
                        this.gains[index][k] = 0.0;
                        this.pans[index][k] = 0.0;
                        ++k;
                        ++month;
                        if (debugMode) {
                        	break;
                        }
                    }
                }
            }
            else {
                // The current period is sized by cellsPerRow, which may differ from twelve.
                this.reverbs[index] = new double[monthCount];
                this.sends[index] = new double[monthCount];
                this.levels[index] = new double[monthCount];
                this.gains[index] = new double[monthCount];
                this.pans[index] = new double[monthCount];
                this.labels[index] = new String[monthCount];
                this.numbers[index] = new int[monthCount];
                this.offsets[index] = new int[monthCount];
                int year = i;
                String yearText;
                try {
                    final String digits = Integer.toString(year);
                    yearText = digits.substring(2);
                }
                catch (IndexOutOfBoundsException ex) {
                    yearText = Integer.toString(year);
                }
                int k = 0;
                // Uses the same wrapping as the other periods; with more than twelve cells, the
                // labels carry on into later years.
                for (int month = startMonth; k < monthCount; ++k, ++month) {
                    if (month >= 12) {
                        month = 0;
                        ++year;
                        try {
                            final String digits = Integer.toString(year);
                            yearText = digits.substring(2);
                        }
                        catch (IndexOutOfBoundsException ex) {
                            yearText = Integer.toString(year);
                        }
                    }
                    this.labels[index][k] = yearText + " " + this.trackNames[month];
                    this.numbers[index][k] = year;
                    this.offsets[index][k] = month;
                    this.reverbs[index][k] = 0.0;
                    this.sends[index][k] = 0.0;
                    this.levels[index][k] = 0.0;
                    this.gains[index][k] = 0.0;
                    this.pans[index][k] = 0.0;
                    // Zeroes both song nodes' cell overrides so the accumulation in the second
                    // pass starts from 0 for each cell of the current period.
                    this.rowSumsA.setOverride(k, 0.0);
                    this.rowSumsB.setOverride(k, 0.0);
                    if (debugMode) {
                    	break;
                    }
                }
            }
            if (debugMode) {
            	break;
            }
        }
        // Second pass: adds every item's values into the zeroed cells, then into the per-period
        // totals; it relies on the inner arrays sized by the first pass.
        for (int index = 0; index < rowCount; ++index) {
            // The inner length comes from the first pass, so the current period walks cellsPerRow
            // cells and other periods walk twelve.
            for (int month = 0; month < this.reverbs[index].length; ++month) {
                for (int size = this.items.size(), item = 0; item < size; ++item) {
                    final Row row = (Row) this.items.elementAt(item);
                    // Each grid takes a differently named getter: reverbs from getSustain, sends
                    // from getRelease, levels from getAttack, gains from getRate and pans from
                    // getCurve.
                    this.reverbs[index][month] += row.getSustain(index, month);
                    this.sends[index][month] += row.getRelease(index, month);
                    this.levels[index][month] += row.getAttack(index, month);
                    this.gains[index][month] += row.getRate(index, month);
                    this.pans[index][month] += row.getCurve(index, month);
                    if (index == current) {
                        // For the current period only, each cell's override on rowSumsA becomes
                        // the node's explicit total less the item's attack, and on rowSumsB that
                        // total plus the item's release.
                        this.rowSumsA.setOverride(month, this.rowSumsA.getExplicitTotal(month) - row.getAttack(index, month));
                        this.rowSumsB.setOverride(month, this.rowSumsB.getExplicitTotal(month) + row.getRelease(index, month));
                    }
                    if (debugMode) {
                    	break;
                    }
                }
            }
            // All totals and node values for the period are zeroed right before summing, so
            // nothing carries over from an earlier recalculation; the three totals nodes need at
            // least rowCount value slots.
            this.reverbTotals[index] = 0.0;
            this.sendTotals[index] = 0.0;
            this.levelTotals[index] = 0.0;
            this.gainTotals[index] = 0.0;
            this.panTotals[index] = 0.0;
            this.totalsA.values[index] = 0.0;
            this.totalsB.values[index] = 0.0;
            this.totalsC.values[index] = 0.0;
            this.rowSumsA.setValue(index, 0.0);
            this.rowSumsB.setValue(index, 0.0);
            for (int item = 0; item < this.items.size(); ++item) {
                final Row row2 = (Row) this.items.elementAt(item);
                this.reverbTotals[index] += row2.getDelay(index);
                this.sendTotals[index] += row2.getDecay(index);
                this.levelTotals[index] += row2.getHold(index);
                this.gainTotals[index] += row2.getStart(index);
                this.panTotals[index] += row2.getEnd(index);
                // Each item lowers rowSumsA's period value by its hold, reading the node's total
                // back first, and raises rowSumsB's by its decay the same way.
                this.rowSumsA.setValue(index, this.rowSumsA.getTotal(index) - row2.getHold(index));
                this.rowSumsB.setValue(index, this.rowSumsB.getTotal(index) + row2.getDecay(index));
                // The item's size picks which grouped total receives its delay; 0, 1 and 2 are the
                // only sizes handled.
                switch (row2.getSize()) {
                    case 0: {
                        this.totalsA.values[index] += row2.getDelay(index);
                        break;
                    }
                    case 1: {
                        this.totalsB.values[index] += row2.getDelay(index);
                        break;
                    }
                    case 2: {
                        this.totalsC.values[index] += row2.getDelay(index);
                        break;
                    }
                }
                if (debugMode) {
                	break;
                }
            }
            if (debugMode) {
            	break;
            }
        }
        // The views are rebuilt last, once all numbers are final; each rebuild returns at once if
        // its view has not been created yet.
        this.rebuildDetailTree();
        this.rebuildSummaryTree();
    }

    /**
     * Writes an opening line, then each item's own save output in the current sorted order, then a
     * closing line.
     */
    public void write(final PrintWriter printWriter) {
        final boolean debugMode = Row.debugMode;
        printWriter.println(decode(""));
        int i = 0;
        while (i < this.items.size()) {
            ((Row) this.items.elementAt(i)).save(printWriter);
            ++i;
            if (debugMode) {
            	return;
            }
            if (debugMode) {
            	break;
            }
        }
        printWriter.println(decode(""));
    }

    /**
     * Adds one item for each child element whose name matches one of three cases, and ignores
     * children with other names. Items already present are kept. Loaded items are not sorted here,
     * and the table is sent no structure change, because only recalculate runs afterwards.
     */
    public void load(final XmlElement xmlElement) {
        final boolean debugMode = Row.debugMode;
        final Vector children = xmlElement.getChildren();
        int i = 0;
        while (i < children.size()) {
            final XmlElement child = (XmlElement) children.elementAt(i);
            if (debugMode) {
            	return;
            }
            if (child.getName().equals(decode(""))) {
                final TimingCorrection timingCorrection = new TimingCorrection(this.project);
                timingCorrection.load(child);
                this.items.add(timingCorrection);
            }
            else if (child.getName().equals(decode(""))) {
                final SequenceTree sequenceTree = new SequenceTree(this.project);
                sequenceTree.load(child);
                this.items.add(sequenceTree);
                // Keeps nextId above the highest loaded sequence index, so allocateId returns a
                // number larger than any of them.
                if (sequenceTree.sequenceIndex >= this.nextId) {
                    this.nextId = sequenceTree.sequenceIndex + 1;
                }
            }
            else if (child.getName().equals(decode(""))) {
                final LoanSchedule loopInfo = new LoanSchedule(this.project);
                loopInfo.load(child);
                this.items.add(loopInfo);
            }
            ++i;
            if (debugMode) {
            	break;
            }
        }
        this.recalculate();
    }

    /**
     * Creates the root and model on the first call and fills them; later calls return the same
     * model, which each recalculation refreshes.
     */
    public TreeView getDetailTree() {
        if (this.detailModel == null) {
            this.detailRoot = new DefaultMutableTreeNode();
            this.detailModel = new DetailTreeModel(this.detailRoot);
            this.rebuildDetailTree();
        }
        return this.detailModel;
    }

    /**
     * Replaces every child of the root with one GroupNode per period, holding one DetailNode per
     * cell. If no grids exist yet it computes them first; recalculate assigns the grids before
     * calling back here, so this does not loop.
     */
    public void rebuildDetailTree() {
        final boolean debugMode = Row.debugMode;
        if (this.detailRoot == null) {
            return;
        }
        this.detailRoot.removeAllChildren();
        if (this.reverbs == null) {
            this.recalculate();
        }
        int i = 0;
        while (i < this.reverbs.length) {
            final GroupNode groupNode = new GroupNode(this.names[i]);
            // The group node keeps the period's formatted totals; they show only while the node is
            // collapsed.
            groupNode.gain = this.project.data.midiConfig.formatValue(this.gainTotals[i]);
            groupNode.pan = this.project.data.midiConfig.formatValue(this.panTotals[i]);
            groupNode.level = this.project.data.midiConfig.formatValue(this.sendTotals[i]);
            groupNode.send = this.project.data.midiConfig.formatValue(this.levelTotals[i]);
            groupNode.reverb = this.project.data.midiConfig.formatValue(this.reverbTotals[i]);
            this.detailRoot.add(groupNode);
            if (debugMode) {
            	return;
            }
            for (int j = 0; j < this.reverbs[i].length; ++j) {
                // Zero cells show as blank text, except in the last column, which is always
                // formatted, so a zero still appears there.
                final String gain = (this.gains[i][j] == 0.0) ? "" : this.project.data.midiConfig.formatValue(this.gains[i][j]);
                final String pan = (this.pans[i][j] == 0.0) ? "" : this.project.data.midiConfig.formatValue(this.pans[i][j]);
                final String send = (this.sends[i][j] == 0.0) ? "" : this.project.data.midiConfig.formatValue(this.sends[i][j]);
                final String level = (this.levels[i][j] == 0.0) ? "" : this.project.data.midiConfig.formatValue(this.levels[i][j]);
                final String reverb = this.project.data.midiConfig.formatValue(this.reverbs[i][j]);
                groupNode.add(new DetailNode(this.labels[i][j], gain, pan, send, level, reverb));
                if (debugMode) {
                	break;
                }
            }
            ++i;
            if (debugMode) {
            	break;
            }
        }
        // Every node was replaced, so the model announces a whole-tree structure change from the
        // root.
        this.detailModel.refresh();
    }

    /**
     * Created lazily like the detail tree and refreshed after every recalculation.
     */
    public TreeView getSummaryTree() {
        if (this.summaryModel == null) {
            this.summaryRoot = new DefaultMutableTreeNode();
            this.summaryModel = new SummaryTreeModel(this.summaryRoot);
            this.rebuildSummaryTree();
        }
        return this.summaryModel;
    }

    /**
     * Makes one leaf per slot of totalsA.values, labelled with the title at the same index in
     * names, so names must be at least that long; each leaf holds the three size-grouped totals
     * formatted for display.
     */
    public void rebuildSummaryTree() {
        final boolean debugMode = Row.debugMode;
        if (this.summaryRoot == null) {
            return;
        }
        this.summaryRoot.removeAllChildren();
        if (this.reverbs == null) {
            this.recalculate();
        }
        for (int i = 0; i < this.totalsA.values.length; ++i) {
            final String totalA = this.project.data.midiConfig.formatValue(this.totalsA.values[i]);
            final String totalB = this.project.data.midiConfig.formatValue(this.totalsB.values[i]);
            final String totalC = this.project.data.midiConfig.formatValue(this.totalsC.values[i]);
            final SummaryNode summaryNode = new SummaryNode(this.names[i], totalA, totalB, totalC);
            this.summaryRoot.add(summaryNode);
            if (debugMode) {
            	return;
            }
            if (debugMode) {
            	break;
            }
        }
        this.summaryModel.refresh();
    }

    public int[] getValues() {
        return this.ids;
    }

    public int getCount() {
        return 2636;
    }

    /**
     * Both arguments are ignored: every call simply rebuilds all grids and views.
     */
    @Override
    public void setValue(final int n, final Object o) {
        this.recalculate();
    }

    // Reverses the XOR masking of string literals.
    private static String decode(final String s) {
        // Each character is XORed with one of five fixed keys picked by its position modulo 5; XOR
        // undoes itself, so running this twice returns the input.
        final char[] chars = s.toCharArray();
        final int length = chars.length;
        int i = 0;
        if (i < length) do {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            ++i;
        } while (i < length);
        return new String(chars);
    }

    /**
     * Tree node for one period. It carries the period's formatted totals and shows them only while
     * collapsed; when it is expanded, its cell children show the values instead.
     */
    class GroupNode extends DefaultMutableTreeNode
    {
        public String name;
        public String gain;
        public String pan;
        public String level;
        public String send;
        public String reverb;
        /**
         * Cached on the first text request; this works because rebuilds create new nodes rather
         * than moving old ones.
         */
        private TreePath treePath;

        public GroupNode(final String name) {
            super(name);
            this.treePath = null;
            this.name = name;
        }

        /**
         * Returns the total only when the given tree shows this node collapsed, and blank text
         * otherwise; the other four getters follow the same rule.
         */
        public String getGainText(final JTree tree) {
            if (this.treePath == null) {
                this.treePath = new TreePath(this.getPath());
            }
            return tree.isCollapsed(this.treePath) ? this.gain : "";
        }

        public String getPanText(final JTree tree) {
            if (this.treePath == null) {
                this.treePath = new TreePath(this.getPath());
            }
            return tree.isCollapsed(this.treePath) ? this.pan : "";
        }

        public String getLevelText(final JTree tree) {
            if (this.treePath == null) {
                this.treePath = new TreePath(this.getPath());
            }
            return tree.isCollapsed(this.treePath) ? this.level : "";
        }

        public String getSendText(final JTree tree) {
            if (this.treePath == null) {
                this.treePath = new TreePath(this.getPath());
            }
            return tree.isCollapsed(this.treePath) ? this.send : "";
        }

        public String getReverbText(final JTree tree) {
            if (this.treePath == null) {
                this.treePath = new TreePath(this.getPath());
            }
            return tree.isCollapsed(this.treePath) ? this.reverb : "";
        }
    }

    /**
     * Leaf for one cell, holding its label and formatted values; its overrides report no children,
     * so the tree draws no expand handle for it.
     */
    class DetailNode extends DefaultMutableTreeNode
    {
        public String name;
        public String gain;
        public String pan;
        public String level;
        public String send;
        public String reverb;

        public DetailNode(final String name, final String gain, final String pan, final String level, final String send, final String reverb) {
            super(name);
            this.name = name;
            this.gain = gain;
            this.pan = pan;
            this.level = level;
            this.send = send;
            this.reverb = reverb;
        }

        @Override
        public boolean getAllowsChildren() {
            return false;
        }

        @Override
        public int getChildCount() {
            return 0;
        }

        @Override
        public boolean isLeaf() {
            return true;
        }
    }

    /**
     * Six-column tree-table over the detail root. Column 0 is the label, and columns 1 to 5 map to
     * the gain, pan, level, send and reverb fields of either node type.
     */
    class DetailTreeModel extends TreeModelBase
    {
        private ResourceBundle bundle;
        /**
         * Its expand state decides whether group totals show, so setTree must be called before
         * group rows are rendered, because getValueAt passes it to isCollapsed.
         */
        private JTree tree;
        private String[] columnNames;

        public DetailTreeModel(final DefaultMutableTreeNode defaultMutableTreeNode) {
            super(defaultMutableTreeNode);
            // Column headings come from a resource bundle in the application's locale; a missing
            // key makes getString throw MissingResourceException during construction.
            this.bundle = ResourceBundle.getBundle(decodeDetailKey(""), Application.getStrings().getLocale());
            this.columnNames = new String[] { this.bundle.getString(decodeDetailKey("")), this.bundle.getString(decodeDetailKey("")), this.bundle.getString(decodeDetailKey("")), this.bundle.getString(decodeDetailKey("")), this.bundle.getString(decodeDetailKey("")), this.bundle.getString(decodeDetailKey("")) };
        }

        public void setTree(final JTree tree) {
            this.tree = tree;
        }

        public void refresh() {
            // Fires from the root with no child indices, telling listeners the whole structure
            // changed.
            this.fireTreeStructureChanged(this, new Object[] { this.getRoot() }, null, null);
        }

        @Override
        public Object getChild(final Object o, final int n) {
            return ((DefaultMutableTreeNode)o).getChildAt(n);
        }

        @Override
        public int getChildCount(final Object o) {
            return ((DefaultMutableTreeNode)o).getChildCount();
        }

        @Override
        public int getColumnCount() {
            return 6;
        }

        @Override
        public String getColumnName(final int n) {
            return this.columnNames[n];
        }

        /**
         * Both branches yield String.class, cached in shared static fields on first use.
         */
        @Override
        public Class getColumnClass(final int n) {
            if (n == 0) {
                return (MixerModel.firstColumnClass == null) ? (MixerModel.firstColumnClass = String.class) : MixerModel.firstColumnClass;
            }
            return (MixerModel.otherColumnClass == null) ? (MixerModel.otherColumnClass = String.class) : MixerModel.otherColumnClass;
        }

        /**
         * Group rows show the name, plus totals that depend on the collapse state; detail rows
         * return their stored strings; any other node or column gives blank text.
         */
        @Override
        public Object getValueAt(final Object o, final int n) {
            if (o instanceof GroupNode) {
                final GroupNode groupNode = (GroupNode)o;
                switch (n) {
                    case 0: {
                        return groupNode.name;
                    }
                    case 1: {
                        return groupNode.getGainText(this.tree);
                    }
                    case 2: {
                        return groupNode.getPanText(this.tree);
                    }
                    case 3: {
                        return groupNode.getLevelText(this.tree);
                    }
                    case 4: {
                        return groupNode.getSendText(this.tree);
                    }
                    case 5: {
                        return groupNode.getReverbText(this.tree);
                    }
                    default: {
                        if (Row.debugMode) {
                        	break;
                        }
                        return "";
                    }
                }
            }
            if (o instanceof DetailNode) {
                final DetailNode detailNode = (DetailNode)o;
                switch (n) {
                    case 0: {
                        return detailNode.name;
                    }
                    case 1: {
                        return detailNode.gain;
                    }
                    case 2: {
                        return detailNode.pan;
                    }
                    case 3: {
                        return detailNode.level;
                    }
                    case 4: {
                        return detailNode.send;
                    }
                    case 5: {
                        return detailNode.reverb;
                    }
                }
            }
            return "";
        }

        // Reverses the XOR masking of this model's string literals.
        private static String decodeDetailKey(final String s) {
            // Uses the same position-modulo-5 XOR scheme as decode, with its own five keys.
            final char[] chars = s.toCharArray();
            final int length = chars.length;
            int i = 0;
            if (i < length) do {
                final int key;
                switch (i % 5) {
                    case 0:
                        key = 49;
                        break;
                    case 1:
                        key = 115;
                        break;
                    case 2:
                        key = 17;
                        break;
                    case 3:
                        key = 36;
                        break;
                    default:
                        key = 7;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
                ++i;
            } while (i < length);
            return new String(chars);
        }
    }

    /**
     * Leaf for one period, holding its title and the three size-grouped totals as display text.
     */
    class SummaryNode extends DefaultMutableTreeNode
    {
        public String name;
        public String totalA;
        public String totalB;
        public String totalC;

        public SummaryNode(final String name, final String totalA, final String totalB, final String totalC) {
            super(name);
            this.name = name;
            this.totalA = totalA;
            this.totalB = totalB;
            this.totalC = totalC;
        }

        @Override
        public boolean getAllowsChildren() {
            return false;
        }

        @Override
        public int getChildCount() {
            return 0;
        }

        @Override
        public boolean isLeaf() {
            return true;
        }
    }

    /**
     * Four-column tree-table: the period title, then the totals for items of size 0, 1 and 2.
     */
    class SummaryTreeModel extends TreeModelBase
    {
        private ResourceBundle bundle;
        private String[] columnNames;

        public SummaryTreeModel(final DefaultMutableTreeNode defaultMutableTreeNode) {
            super(defaultMutableTreeNode);
            this.bundle = ResourceBundle.getBundle(decodeSummaryKey(""), Application.getStrings().getLocale());
            this.columnNames = new String[] { this.bundle.getString(decodeSummaryKey("")), this.bundle.getString(decodeSummaryKey("")), this.bundle.getString(decodeSummaryKey("")), this.bundle.getString(decodeSummaryKey("")) };
        }

        public void refresh() {
            // Fires from the root with no child indices, as rebuildSummaryTree replaces every
            // leaf.
            this.fireTreeStructureChanged(this, new Object[] { this.getRoot() }, null, null);
        }

        @Override
        public Object getChild(final Object o, final int n) {
            return ((DefaultMutableTreeNode)o).getChildAt(n);
        }

        @Override
        public int getChildCount(final Object o) {
            return ((DefaultMutableTreeNode)o).getChildCount();
        }

        @Override
        public int getColumnCount() {
            return 4;
        }

        @Override
        public String getColumnName(final int n) {
            return this.columnNames[n];
        }

        @Override
        public Class getColumnClass(final int n) {
            if (n == 0) {
                return (MixerModel.firstColumnClass == null) ? (MixerModel.firstColumnClass = String.class) : MixerModel.firstColumnClass;
            }
            return (MixerModel.otherColumnClass == null) ? (MixerModel.otherColumnClass = String.class) : MixerModel.otherColumnClass;
        }

        @Override
        public Object getValueAt(final Object o, final int n) {
            // Only summary leaves yield values; the root and unknown columns give blank text.
            if (o instanceof SummaryNode) {
                final SummaryNode summaryNode = (SummaryNode)o;
                switch (n) {
                    case 0: {
                        return summaryNode.name;
                    }
                    case 1: {
                        return summaryNode.totalA;
                    }
                    case 2: {
                        return summaryNode.totalB;
                    }
                    case 3: {
                        return summaryNode.totalC;
                    }
                }
            }
            return "";
        }

        // Reverses the XOR masking of this model's string literals.
        private static String decodeSummaryKey(final String s) {
            // Uses the same position-modulo-5 XOR scheme as decode, with its own five keys.
            final char[] chars = s.toCharArray();
            final int length = chars.length;
            int i = 0;
            if (i < length) do {
                final int key;
                switch (i % 5) {
                    case 0:
                        key = 106;
                        break;
                    case 1:
                        key = 73;
                        break;
                    case 2:
                        key = 73;
                        break;
                    case 3:
                        key = 109;
                        break;
                    default:
                        key = 92;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
                ++i;
            } while (i < length);
            return new String(chars);
        }
    }

    /**
     * Shared between both tree models' getColumnClass and filled on first use.
     */
    static Class firstColumnClass;
    static Class otherColumnClass;

    /**
     * Loads a class by name and turns a ClassNotFoundException into a NoClassDefFoundError
     * carrying it as the cause, so callers need not catch a checked exception.
     */
    static Class loadClass(final String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }
	
}
