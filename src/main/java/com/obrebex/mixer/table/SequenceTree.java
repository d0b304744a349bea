/*
 * Builds a table of running values for one sequence entry and shows it in a Swing tree table.
 * reset lays out one row per tempo title and labels each cell with a bar and beat. It finds the
 * cells that match the start and marker settings, then walks every cell in order, carrying a
 * balance that gains noteLevel at the start cell, builds an accrual in each live cell, is reduced
 * at each row's last cell and is settled at the marker cell. updateTree turns the arrays into
 * RowNode parents with per-row totals and CellNode leaves, and TreeTableModel serves them as six
 * string columns. save and load write and read the settings together with the per-row stored
 * amounts and flags. getTreeModel must run before updateTree, and the model's setTree must run
 * before row values are read.
 */
package com.obrebex.mixer.table;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.tools.xml.XmlElement;
import com.obrebex.ui.view.tree.table.TreeModelBase;
import com.obrebex.ui.view.tree.table.TreeView;

import java.io.PrintWriter;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Extends Row and reports sequenceName, a beat-and-bar label, noteLevel, trackIndex and the fixed
 * type code 2 through Row's overridden getters.
 */
public class SequenceTree
extends Row {
    /**
     * Supplies the tempo data that sizes and labels the table, and the midiConfig that formats
     * every number shown in the tree.
     */
    private AppContext sequencer;
    /**
     * Resolved at construction in the application's current locale; TreeTableModel takes its six
     * column headings from it.
     */
    private ResourceBundle bundle = ResourceBundle.getBundle(SequenceTree.decode(""), Application.getStrings().getLocale());
    /**
     * Public settings that load fills and save writes; reset reads them to decide where the
     * balance starts, how it grows and where it is settled.
     */
    public int sequenceIndex;
    public String sequenceName;
    public int trackIndex;
    /**
     * Added to the balance at the start cell, and also the base of the percentage accrual, so that
     * accrual does not follow the current balance.
     */
    public double noteLevel;
    public double decayLevel;
    /**
     * With barNumber, gives the position of the start cell; reset compares both against cellBeats
     * and cellBars.
     */
    public int beatIndex;
    public int barNumber;
    public boolean accumulatesInterest;
    public boolean interestIsFixed;
    public double fixedInterest;
    public double interestRate;
    /**
     * Selects which row of EMPTY_MATRIX isMarked searches.
     */
    public int patternIndex;
    /**
     * The marker settles the balance at bar markerBar, beat markerBeat; markerEnabled and
     * useRunningTotal choose how the settlement is booked.
     */
    public boolean hasMarker;
    public boolean markerEnabled;
    public boolean useRunningTotal;
    public double fixedAmount;
    public int markerBeat;
    public int markerBar;
    /**
     * The deduction made at each row's last cell is fixedDeduction when useFixedDeduction is set,
     * and otherwise percentRate percent of the balance.
     */
    public boolean useFixedDeduction;
    public double fixedDeduction;
    public int unit;
    public double percentRate;
    /**
     * Per-row override deductions: an entry replaces the computed deduction only when
     * useStoredAmounts is set and the flag at the same index is true.
     */
    public boolean useStoredAmounts;
    public double[] storedAmounts;
    public boolean[] storedFlags;
    public boolean useDefaultAmounts = false;
    /**
     * Written when the marker settles against fixedAmount and the balance does not exceed it:
     * lastOverflow holds fixedAmount minus the balance, and the two indices name that cell. -1
     * means no such cell yet; reset does not clear these fields, so values from an earlier run can
     * remain.
     */
    public double lastOverflow = 0.0;
    public int overflowColumn = -1;
    public int overflowRow = -1;
    /**
     * Looked up by the beat value in cell labels and in getLabel; reset keeps beats within 0 to
     * 11.
     */
    private String[] beatNames = Application.getStrings().getStrings(SequenceTree.decode(""));
    /**
     * Per-row titles and per-cell labels, bars and beats, all rebuilt by reset; cellBars and
     * cellBeats let the calculation compare positions with the start and marker settings.
     */
    public String[] rowLabels;
    public String[][] cellLabels;
    public int[][] cellBars;
    public int[][] cellBeats;
    /**
     * Both are created once by getTreeModel; updateTree refills rootNode in place, so it depends
     * on getTreeModel having run first.
     */
    private TreeTableModel treeTableModel = null;
    private DefaultMutableTreeNode rootNode = null;
    /**
     * Hold String.class once first requested, for column 0 and for the other columns; they are
     * static, so every instance shares them.
     */
    static Class cachedClassOne;
    static Class cachedClassTwo;

    /**
     * The stored arrays start out sized by tempo.totalMonths; reset replaces them when the number
     * of row titles is different.
     */
    public SequenceTree(AppContext sequencer) {
        this.sequencer = sequencer;
        this.storedAmounts = new double[this.sequencer.data.tempo.totalMonths];
        this.storedFlags = new boolean[this.sequencer.data.tempo.totalMonths];
    }

    /**
     * Rebuilds the cell labels of every row and recomputes the running values.
     */
    public void reset() {
        boolean debug = Row.debugMode;
        // Rows before splitIndex count back from currentYear, the split row starts at currentYear,
        // and rows after it count on from endYear.
        int startBar = this.sequencer.data.tempo.currentYear;
        int endBar = this.sequencer.data.tempo.endYear;
        int splitIndex = this.sequencer.data.tempo.getCurrentIndex();
        String[] names = this.sequencer.data.tempo.longTitles;
        // The per-row arrays are sized by totalMonths while titles come from longTitles, so
        // longTitles needs at least rowCount entries for the row loop to read.
        int rowCount = this.sequencer.data.tempo.totalMonths;
        int startBeat = this.sequencer.data.tempo.firstWeekday;
        int baseColumn = this.sequencer.data.tempo.daysInMonth;
        int beatCount = this.sequencer.data.tempo.cellsPerRow;
        int startRow;
        allocate: {
            // The stored overrides follow the number of titles: a size change replaces both arrays
            // with zeroed ones and loses earlier entries, while an unchanged size keeps them
            // across resets.
            if (this.storedFlags.length != names.length) {
                this.storedAmounts = new double[names.length];
                this.storedFlags = new boolean[names.length];
                startRow = 0;
                do {
                    if (startRow >= names.length) {
                        break;
                    }
                    this.storedAmounts[startRow] = 0.0;
                    this.storedFlags[startRow] = false;
                    startRow++;
                    if (debug) {
                        break allocate;
                    }
                } while (!debug);
            }
            // Per cell these hold the closing balance, booked accrual, deductions, start amount
            // and settlement; per row they hold the closing balance and the sums of the last four.
            // They are reallocated on every reset, so any reference taken earlier goes stale.
            this.sustains = new double[rowCount][];
            this.releases = new double[rowCount][];
            this.attacks = new double[rowCount][];
            this.rates = new double[rowCount][];
            this.curves = new double[rowCount][];
            this.delays = new double[rowCount];
            this.decays = new double[rowCount];
            this.holds = new double[rowCount];
            this.starts = new double[rowCount];
            this.ends = new double[rowCount];
            this.rowLabels = new String[rowCount];
            this.cellLabels = new String[rowCount][];
            this.cellBars = new int[rowCount][];
            this.cellBeats = new int[rowCount][];
            // -1 means no cell matched the start bar and beat; the pre-start carry below runs only
            // in that case.
            startRow = -1;
        }
        int startColumn = -1;
        int markerRow = -1;
        int markerColumn = -1;
        int row = 0;
        // Each pass of the labelled loop fills one row and then breaks back here to re-read row;
        // once row reaches rowCount, the calculation below runs.
        while (true) {
            int current = row;
            int limit = rowCount;
            rows: while (true) {
                int state;
                if (current < limit) {
                    this.rowLabels[row] = names[row];
                    state = row;
                    if (!debug) {
                        fill: {
                            // Only the split row has beatCount cells, starting at startBeat of
                            // startBar; every other row has 12.
                            if (state == splitIndex) {
                                this.sustains[row] = new double[beatCount];
                                this.releases[row] = new double[beatCount];
                                this.attacks[row] = new double[beatCount];
                                this.rates[row] = new double[beatCount];
                                this.curves[row] = new double[beatCount];
                                this.cellLabels[row] = new String[beatCount];
                                this.cellBars[row] = new int[beatCount];
                                this.cellBeats[row] = new int[beatCount];
                                int bar = startBar;
                                String barLabel;
                                try {
                                    // Keeps the digits after the first two as the label, e.g. 2024
                                    // gives "24"; a one-character number throws here and is then
                                    // used whole.
                                    barLabel = Integer.toString(bar).substring(2);
                                }
                                catch (IndexOutOfBoundsException e) {
                                    barLabel = Integer.toString(bar);
                                }
                                int column = 0;
                                int beat = startBeat;
                                while (column < beatCount) {
                                    current = beat;
                                    limit = 12;
                                    if (debug) {
                                        continue rows;
                                    }
                                    // Beats run from 0 to 11, and reaching 12 wraps to 0 and moves
                                    // to the next bar with a new label. Example: startBeat 10 over
                                    // four cells gives beats 10, 11, 0 and 1, with the last two in
                                    // bar + 1.
                                    if (current >= limit) {
                                        beat = 0;
                                        bar++;
                                        try {
                                            barLabel = Integer.toString(bar).substring(2);
                                        }
                                        catch (IndexOutOfBoundsException e) {
                                            barLabel = Integer.toString(bar);
                                        }
                                    }
                                    this.cellLabels[row][column] = new StringBuffer().append(barLabel).append(" ").append(this.beatNames[beat]).toString();
                                    this.cellBars[row][column] = bar;
                                    this.cellBeats[row][column] = beat;
                                    // Records the cell that holds the start bar and beat; if a
                                    // later cell also matches, it replaces the earlier one.
                                    if (bar == this.barNumber && beat == this.beatIndex) {
                                        startRow = row;
                                        startColumn = column;
                                    }
                                    if (this.hasMarker && bar == this.markerBar && beat == this.markerBeat) {
                                        markerRow = row;
                                        markerColumn = column;
                                    }
                                    this.sustains[row][column] = 0.0;
                                    this.releases[row][column] = 0.0;
                                    this.attacks[row][column] = 0.0;
                                    this.curves[row][column] = 0.0;
                                    this.rates[row][column] = 0.0;
                                    column++;
                                    beat++;
                                    if (debug) {
                                        break;
                                    }
                                }
                                if (!debug) {
                                    break fill;
                                }
                            }
                            this.sustains[row] = new double[12];
                            this.releases[row] = new double[12];
                            this.attacks[row] = new double[12];
                            this.rates[row] = new double[12];
                            this.curves[row] = new double[12];
                            this.cellLabels[row] = new String[12];
                            this.cellBars[row] = new int[12];
                            this.cellBeats[row] = new int[12];
                            if (row < splitIndex) {
                                // Rows before the split step back one bar per row: with splitIndex
                                // 3 and startBar 2024, row 1 starts in bar 2022 at startBeat.
                                int bar = startBar + (row - splitIndex);
                                String barLabel;
                                try {
                                    barLabel = Integer.toString(bar).substring(2);
                                }
                                catch (IndexOutOfBoundsException e) {
                                    barLabel = Integer.toString(bar);
                                }
                                int column = 0;
                                int beat = startBeat;
                                while (column < 12) {
                                    current = beat;
                                    limit = 12;
                                    if (debug) {
                                        continue rows;
                                    }
                                    if (current >= limit) {
                                        beat = 0;
                                        bar++;
                                        try {
                                            barLabel = Integer.toString(bar).substring(2);
                                        }
                                        catch (IndexOutOfBoundsException e) {
                                            barLabel = Integer.toString(bar);
                                        }
                                    }
                                    if (bar == this.barNumber && beat == this.beatIndex) {
                                        startRow = row;
                                        startColumn = column;
                                    }
                                    if (this.hasMarker && bar == this.markerBar && beat == this.markerBeat) {
                                        markerRow = row;
                                        markerColumn = column;
                                    }
                                    this.cellLabels[row][column] = new StringBuffer().append(barLabel).append(" ").append(this.beatNames[beat]).toString();
                                    this.cellBars[row][column] = bar;
                                    this.cellBeats[row][column] = beat;
                                    this.sustains[row][column] = 0.0;
                                    this.releases[row][column] = 0.0;
                                    this.attacks[row][column] = 0.0;
                                    this.rates[row][column] = 0.0;
                                    this.curves[row][column] = 0.0;
                                    column++;
                                    beat++;
                                    if (debug) {
                                        break;
                                    }
                                }
                                if (!debug) {
                                    break fill;
                                }
                            }
                            // The first row after the split starts in bar endYear at beat
                            // daysInMonth + 1. If that is 12 or more, the first cell wraps at
                            // once: daysInMonth 11 gives beat 0 of bar endYear + 1.
                            int bar = endBar + (row - splitIndex - 1);
                            String barLabel;
                            try {
                                barLabel = Integer.toString(bar).substring(2);
                            }
                            catch (IndexOutOfBoundsException e) {
                                barLabel = Integer.toString(bar);
                            }
                            int column = 0;
                            int beat = baseColumn + 1;
                            while (column < 12) {
                                current = beat;
                                limit = 12;
                                if (debug) {
                                    continue rows;
                                }
                                if (current >= limit) {
                                    beat = 0;
                                    bar++;
                                    try {
                                        barLabel = Integer.toString(bar).substring(2);
                                    }
                                    catch (IndexOutOfBoundsException e) {
                                        barLabel = Integer.toString(bar);
                                    }
                                }
                                if (bar == this.barNumber && beat == this.beatIndex) {
                                    startRow = row;
                                    startColumn = column;
                                }
                                if (this.hasMarker && bar == this.markerBar && beat == this.markerBeat) {
                                    markerRow = row;
                                    markerColumn = column;
                                }
                                this.cellLabels[row][column] = new StringBuffer().append(barLabel).append(" ").append(this.beatNames[beat]).toString();
                                this.cellBars[row][column] = bar;
                                this.cellBeats[row][column] = beat;
                                this.sustains[row][column] = 0.0;
                                this.releases[row][column] = 0.0;
                                this.attacks[row][column] = 0.0;
                                this.rates[row][column] = 0.0;
                                this.curves[row][column] = 0.0;
                                column++;
                                beat++;
                                if (debug) {
                                    break;
                                }
                            }
                        }
                        // Moves to the next row and breaks out to the outer loop.
                        row++;
                        if (!debug) {
                            break;
                        }
                        state = 0;
                    }
                } else {
                    state = 0;
                }
                // running is nonzero while the balance is live; it starts at 0 here, so nothing
                // accrues or is deducted until the pre-start carry or the start cell sets it.
                int running = state;
                double balance = 0.0;
                // Start value lies before the first cell: carry it forward to the first bar
                if (startRow == -1 && this.barNumber <= this.cellBars[0][0]) {
                    balance = this.noteLevel;
                    running = 1;
                    int bar = this.barNumber;
                    // Makes one deduction per bar from barNumber until bar passes the first cell's
                    // bar, plus one more when bar reaches it and beatIndex is before the first
                    // cell's beat. Example: barNumber 2020, first cell in bar 2022 at beat 3,
                    // beatIndex 5: two deductions; beatIndex 1 would give three.
                    deduct: while (true) {
                        if (this.useFixedDeduction) {
                            balance -= this.fixedDeduction;
                            if (debug) {
                                balance -= balance * this.percentRate / 100.0;
                            }
                        } else {
                            // A percentage deduction is taken from the current balance, e.g. 1000
                            // at percentRate 5 leaves 950, and the next bar's deduction then works
                            // from 950.
                            balance -= balance * this.percentRate / 100.0;
                        }
                        bar++;
                        do {
                            if (bar == this.cellBars[0][0]) {
                                if (this.beatIndex < this.cellBeats[0][0]) {
                                    continue deduct;
                                }
                                if (!debug) {
                                    break;
                                }
                            }
                            if (bar <= this.cellBars[0][0]) {
                                continue deduct;
                            }
                        } while (debug);
                        break;
                    }
                }
                // The carried balance is clamped so that it never enters the table below zero.
                if (balance < 0.0) {
                    balance = 0.0;
                }
                // A marker earlier than the first cell has already settled everything, so the
                // table starts with an empty, inactive balance.
                if (this.hasMarker && this.markerBar <= this.cellBars[0][0] && (this.markerBar < this.cellBars[0][0] || this.markerBeat < this.cellBeats[0][0])) {
                    running = 0;
                    balance = 0.0;
                }
                // Holds accrual that is not yet booked into releases; it carries across cells and
                // rows until a marked beat or the marker cell books it.
                double accrued = 0.0;
                int rowIndex = 0;
                // Cells are walked row by row and left to right, so balance and accrual flow from
                // each row's last cell into the next row's first cell.
                table: while (true) {
                    int index = rowIndex;
                    int bound = rowCount;
                    while (index < bound) {
                        // The row totals are zeroed here and then summed from this row's cells.
                        this.delays[rowIndex] = 0.0;
                        this.decays[rowIndex] = 0.0;
                        this.holds[rowIndex] = 0.0;
                        this.starts[rowIndex] = 0.0;
                        this.ends[rowIndex] = 0.0;
                        int columnIndex = 0;
                        while (true) {
                            if (columnIndex < this.sustains[rowIndex].length) {
                                index = rowIndex;
                                bound = startRow;
                                if (debug) {
                                    break;
                                }
                                // At the start cell, noteLevel is added to any balance already
                                // present and recorded in rates, and the balance becomes live; the
                                // start cell itself then accrues.
                                if (index == bound && columnIndex == startColumn) {
                                    balance += this.noteLevel;
                                    this.rates[rowIndex][columnIndex] = this.noteLevel;
                                    running = 1;
                                }
                                // The marker cell stops accrual and deduction until a later start
                                // cell, and leaves a zero balance whichever branch runs.
                                if (this.hasMarker && rowIndex == markerRow && columnIndex == markerColumn) {
                                    running = 0;
                                    if (this.markerEnabled) {
                                        settle: {
                                            // With useRunningTotal, the whole balance is recorded
                                            // as the settlement.
                                            if (this.useRunningTotal) {
                                                this.curves[rowIndex][columnIndex] = balance;
                                                if (!debug) {
                                                    break settle;
                                                }
                                            }
                                            // Otherwise fixedAmount is recorded; any excess
                                            // balance goes to this cell's deductions, and a
                                            // shortfall goes to lastOverflow. Example: balance 800
                                            // against fixedAmount 1000 gives lastOverflow 200 at
                                            // this cell.
                                            this.curves[rowIndex][columnIndex] = this.fixedAmount;
                                            double difference = balance - this.fixedAmount;
                                            if (difference > 0.0) {
                                                this.attacks[rowIndex][columnIndex] += difference;
                                                if (debug) {
                                                    this.lastOverflow = -1.0 * difference;
                                                    this.overflowColumn = columnIndex;
                                                    this.overflowRow = rowIndex;
                                                }
                                            } else {
                                                this.lastOverflow = -1.0 * difference;
                                                this.overflowColumn = columnIndex;
                                                this.overflowRow = rowIndex;
                                            }
                                        }
                                        balance = 0.0;
                                        if (debug) {
                                            this.attacks[rowIndex][columnIndex] = balance;
                                            balance = 0.0;
                                        }
                                    } else {
                                        // When the marker is not enabled, the whole remaining
                                        // balance is booked as this cell's deduction.
                                        this.attacks[rowIndex][columnIndex] = balance;
                                        balance = 0.0;
                                    }
                                    // Any accrual not yet booked is booked at the marker cell, so
                                    // none of it carries past the settlement.
                                    this.releases[rowIndex][columnIndex] += accrued;
                                    accrued = 0.0;
                                }
                                // Each live cell accrues either fixedInterest or noteLevel *
                                // interestRate / 1200; for example, noteLevel 12000 at rate 5 adds
                                // 50 per cell.
                                if (this.accumulatesInterest && running != 0) {
                                    if (this.interestIsFixed) {
                                        accrued += this.fixedInterest;
                                        if (debug) {
                                            accrued += this.noteLevel * this.interestRate / 1200.0;
                                        }
                                    } else {
                                        accrued += this.noteLevel * this.interestRate / 1200.0;
                                    }
                                    // Accrual is booked into releases only in cells whose beat
                                    // isMarked accepts; in other cells it keeps building.
                                    if (this.isMarked(this.cellBeats[rowIndex][columnIndex])) {
                                        this.releases[rowIndex][columnIndex] += accrued;
                                        accrued = 0.0;
                                    }
                                }
                                // Deduction applied in the last cell of a row
                                if (running != 0 && columnIndex == this.sustains[rowIndex].length - 1) {
                                    payment: {
                                        // A flagged stored amount for this row takes precedence
                                        // over both the fixed and the percentage deduction.
                                        if (this.useStoredAmounts && this.storedFlags[rowIndex]) {
                                            this.attacks[rowIndex][columnIndex] = this.storedAmounts[rowIndex];
                                            if (!debug) {
                                                break payment;
                                            }
                                        }
                                        if (this.useFixedDeduction) {
                                            this.attacks[rowIndex][columnIndex] = this.fixedDeduction;
                                            if (debug) {
                                                this.attacks[rowIndex][columnIndex] = balance * this.percentRate / 100.0;
                                            }
                                        } else {
                                            this.attacks[rowIndex][columnIndex] = balance * this.percentRate / 100.0;
                                        }
                                    }
                                    // A deduction larger than the balance is cut to what was left:
                                    // a balance of 30 with a deduction of 50 gives attacks 30 and
                                    // balance 0.
                                    balance -= this.attacks[rowIndex][columnIndex];
                                    if (balance < 0.0) {
                                        this.attacks[rowIndex][columnIndex] += balance;
                                        balance = 0.0;
                                    }
                                }
                                // The cell keeps its closing balance and adds its amounts to the
                                // row totals; delays ends up as the balance after the row's last
                                // cell.
                                this.sustains[rowIndex][columnIndex] = balance;
                                this.decays[rowIndex] += this.releases[rowIndex][columnIndex];
                                this.holds[rowIndex] += this.attacks[rowIndex][columnIndex];
                                this.starts[rowIndex] += this.rates[rowIndex][columnIndex];
                                this.ends[rowIndex] += this.curves[rowIndex][columnIndex];
                                this.delays[rowIndex] = balance;
                                columnIndex++;
                                if (!debug) {
                                    continue;
                                }
                            }
                            rowIndex++;
                            if (debug) {
                                return;
                            }
                            continue table;
                        }
                    }
                    return;
                }
            }
        }
    }

    /**
     * Scans the EMPTY_MATRIX row chosen by patternIndex for beat, and returns true on the first
     * match.
     */
    private boolean isMarked(int beat) {
        boolean debug = Row.debugMode;
        int index = 0;
        int value;
        while (index < EMPTY_MATRIX[this.patternIndex].length) {
            value = beat;
            if (debug) {
                return (value & 1) != 0;
            }
            if (value == EMPTY_MATRIX[this.patternIndex][index]) {
                return true;
            }
            index++;
            if (debug) {
                break;
            }
        }
        // Reaching this point yields false, because 0 & 1 is 0.
        value = 0;
        return (value & 1) != 0;
    }

    /**
     * Writes an opening line, then one line per setting made of a decoded prefix and the value,
     * then a closing line; the fields follow the same order that load reads them in.
     */
    public void save(PrintWriter printWriter) {
        boolean debug = Row.debugMode;
        printWriter.println(SequenceTree.decode(""));
        printWriter.println(new StringBuffer().append(SequenceTree.decode("")).append(this.sequenceIndex).append("").toString());
        // Only the name passes through XmlElement.escape; every other value written is a number or
        // a boolean.
        printWriter.println(new StringBuffer().append(SequenceTree.decode("")).append(XmlElement.escape(this.sequenceName)).append("").toString());
        printWriter.println(new StringBuffer().append(SequenceTree.decode("")).append(this.trackIndex).append("").toString());
        printWriter.println(new StringBuffer().append(SequenceTree.decode("")).append(this.beatIndex).append("").toString());
        printWriter.println(new StringBuffer().append(SequenceTree.decode("")).append(this.barNumber).append("").toString());
        printWriter.println(new StringBuffer().append(SequenceTree.decode("")).append(this.noteLevel).append("").toString());
        printWriter.println(new StringBuffer().append(SequenceTree.decode("")).append(this.decayLevel).append("").toString());
        printWriter.println(new StringBuffer().append(SequenceTree.decode("")).append(this.accumulatesInterest).append("").toString());
        printWriter.println(new StringBuffer().append(SequenceTree.decode("")).append(this.interestIsFixed).append("").toString());
        printWriter.println(new StringBuffer().append(SequenceTree.decode("")).append(this.fixedInterest).append("").toString());
        printWriter.println(new StringBuffer().append(SequenceTree.decode("")).append(this.interestRate).append("").toString());
        printWriter.println(new StringBuffer().append(SequenceTree.decode("")).append(this.patternIndex).append("").toString());
        printWriter.println(new StringBuffer().append(SequenceTree.decode("")).append(this.hasMarker).append("").toString());
        printWriter.println(new StringBuffer().append(SequenceTree.decode("")).append(this.markerEnabled).append("").toString());
        printWriter.println(new StringBuffer().append(SequenceTree.decode("")).append(this.markerBeat).append("").toString());
        printWriter.println(new StringBuffer().append(SequenceTree.decode("")).append(this.markerBar).append("").toString());
        printWriter.println(new StringBuffer().append(SequenceTree.decode("")).append(this.useRunningTotal).append("").toString());
        printWriter.println(new StringBuffer().append(SequenceTree.decode("")).append(this.fixedAmount).append("").toString());
        printWriter.println(new StringBuffer().append(SequenceTree.decode("")).append(this.useFixedDeduction).append("").toString());
        printWriter.println(new StringBuffer().append(SequenceTree.decode("")).append(this.fixedDeduction).append("").toString());
        printWriter.println(new StringBuffer().append(SequenceTree.decode("")).append(this.unit).append("").toString());
        printWriter.println(new StringBuffer().append(SequenceTree.decode("")).append(this.percentRate).append("").toString());
        printWriter.println(new StringBuffer().append(SequenceTree.decode("")).append(this.useStoredAmounts).append("").toString());
        // Amounts and flags are joined with ';' in index order, e.g. [1.5, 0.0] and [true, false]
        // become "1.5;0.0" and "true;false". load splits them back by position, so the array
        // length must match between save and load.
        StringBuffer amountsBuffer = new StringBuffer(500);
        StringBuffer flagsBuffer = new StringBuffer(500);
        int index = 0;
        while (index < this.storedAmounts.length) {
            if (debug) return;
            if (index != 0) {
                amountsBuffer.append(';');
                flagsBuffer.append(';');
            }
            amountsBuffer.append(this.storedAmounts[index]);
            flagsBuffer.append(this.storedFlags[index]);
            ++index;
            if (debug) {
                AppContext.debugEnabled = !AppContext.debugEnabled;
                break;
            }
        }
        printWriter.println(new StringBuffer().append(SequenceTree.decode("")).append(amountsBuffer.toString()).append("").toString());
        printWriter.println(new StringBuffer().append(SequenceTree.decode("")).append(flagsBuffer.toString()).append("").toString());
        printWriter.println(new StringBuffer().append(SequenceTree.decode("")).append(this.useDefaultAmounts).append("").toString());
        printWriter.println(SequenceTree.decode(""));
    }

    public void load(XmlElement xmlElement) {
        boolean debug = Row.debugMode;
        // Only the public fields are set here; the table arrays keep their old contents until
        // reset runs.
        this.sequenceIndex = xmlElement.getInt(SequenceTree.decode(""), -1);
        this.sequenceName = xmlElement.getAttribute(SequenceTree.decode(""));
        this.trackIndex = xmlElement.getInt(SequenceTree.decode(""), 0);
        this.beatIndex = xmlElement.getInt(SequenceTree.decode(""), 0);
        this.barNumber = xmlElement.getInt(SequenceTree.decode(""), 0);
        this.noteLevel = xmlElement.getDouble(SequenceTree.decode(""), 0.0);
        this.decayLevel = xmlElement.getDouble(SequenceTree.decode(""), 0.0);
        this.accumulatesInterest = xmlElement.getBoolean(SequenceTree.decode(""), SequenceTree.decode(""), SequenceTree.decode(""), false);
        this.interestIsFixed = xmlElement.getBoolean(SequenceTree.decode(""), SequenceTree.decode(""), SequenceTree.decode(""), false);
        this.fixedInterest = xmlElement.getDouble(SequenceTree.decode(""), 0.0);
        this.interestRate = xmlElement.getDouble(SequenceTree.decode(""), 0.0);
        this.patternIndex = xmlElement.getInt(SequenceTree.decode(""), 0);
        this.hasMarker = xmlElement.getBoolean(SequenceTree.decode(""), SequenceTree.decode(""), SequenceTree.decode(""), false);
        this.markerEnabled = xmlElement.getBoolean(SequenceTree.decode(""), SequenceTree.decode(""), SequenceTree.decode(""), false);
        this.markerBeat = xmlElement.getInt(SequenceTree.decode(""), 0);
        this.markerBar = xmlElement.getInt(SequenceTree.decode(""), 0);
        this.useRunningTotal = xmlElement.getBoolean(SequenceTree.decode(""), SequenceTree.decode(""), SequenceTree.decode(""), true);
        this.fixedAmount = xmlElement.getDouble(SequenceTree.decode(""), 0.0);
        this.useFixedDeduction = xmlElement.getBoolean(SequenceTree.decode(""), SequenceTree.decode(""), SequenceTree.decode(""), true);
        this.fixedDeduction = xmlElement.getDouble(SequenceTree.decode(""), 0.0);
        this.unit = xmlElement.getInt(SequenceTree.decode(""), 0);
        this.percentRate = xmlElement.getDouble(SequenceTree.decode(""), 0.0);
        this.useStoredAmounts = xmlElement.getBoolean(SequenceTree.decode(""), SequenceTree.decode(""), SequenceTree.decode(""), false);
        String amountsText = xmlElement.getAttribute(SequenceTree.decode(""));
        String flagsText = xmlElement.getAttribute(SequenceTree.decode(""));
        // Each index takes one token from each list. Fewer tokens than storedAmounts.length makes
        // nextToken throw NoSuchElementException, and extra tokens are ignored.
        StringTokenizer amountsTokenizer = new StringTokenizer(amountsText, ";");
        StringTokenizer flagsTokenizer = new StringTokenizer(flagsText, ";");
        int index = 0;
        while (index < this.storedAmounts.length) {
            String amountToken = amountsTokenizer.nextToken();
            String flagToken = flagsTokenizer.nextToken();
            // A malformed number throws NumberFormatException, and Boolean.valueOf yields true
            // only for "true" in any letter case.
            this.storedAmounts[index] = Double.parseDouble(amountToken);
            this.storedFlags[index] = Boolean.valueOf(flagToken);
            ++index;
            if (debug) return;
            if (debug) break;
        }
        this.useDefaultAmounts = xmlElement.getBoolean(SequenceTree.decode(""), SequenceTree.decode(""), SequenceTree.decode(""), false);
    }

    /**
     * Creates the root node and the model on the first call, then returns that same model on every
     * later call.
     */
    public TreeView getTreeModel() {
        if (this.treeTableModel != null) return this.treeTableModel;
        this.rootNode = new DefaultMutableTreeNode();
        this.treeTableModel = new TreeTableModel(this.rootNode);
        return this.treeTableModel;
    }

    public void updateTree() {
        boolean debug = Row.debugMode;
        // Needs the rootNode that getTreeModel creates; the children are rebuilt from scratch on
        // each call, so old nodes and their cached paths are dropped.
        this.rootNode.removeAllChildren();
        // Runs the calculation on first use, when no arrays exist yet; otherwise it shows the
        // arrays from the last reset.
        if (this.sustains == null) {
            this.reset();
        }
        int row = 0;
        rows: while (true) {
            int current = row;
            cells: while (current < this.sustains.length) {
                RowNode rowNode = new RowNode(this.rowLabels[row]);
                // Row totals in column order: start amounts, settlements, booked accrual,
                // deductions and closing balance.
                rowNode.firstValue = this.sequencer.data.midiConfig.formatValue(this.starts[row]);
                rowNode.secondValue = this.sequencer.data.midiConfig.formatValue(this.ends[row]);
                rowNode.thirdValue = this.sequencer.data.midiConfig.formatValue(this.decays[row]);
                rowNode.fourthValue = this.sequencer.data.midiConfig.formatValue(this.holds[row]);
                rowNode.fifthValue = this.sequencer.data.midiConfig.formatValue(this.delays[row]);
                this.rootNode.add(rowNode);
                if (debug) return;
                int column = 0;
                while (column < this.sustains[row].length) {
                    double rate = this.rates[row][column];
                    // Takes the sign of the start amount, so only an amount of exactly zero is
                    // shown blank; negative amounts are still formatted.
                    current = rate > 0.0 ? 1 : (rate == 0.0 ? 0 : -1);
                    if (debug) continue cells;
                    // Zero amounts show as blank so that only cells with activity stand out, while
                    // the balance column is always filled.
                    String rateText = current == 0 ? "" : this.sequencer.data.midiConfig.formatValue(this.rates[row][column]);
                    String curveText = this.curves[row][column] == 0.0 ? "" : this.sequencer.data.midiConfig.formatValue(this.curves[row][column]);
                    String releaseText = this.releases[row][column] == 0.0 ? "" : this.sequencer.data.midiConfig.formatValue(this.releases[row][column]);
                    String attackText = this.attacks[row][column] == 0.0 ? "" : this.sequencer.data.midiConfig.formatValue(this.attacks[row][column]);
                    String sustainText = this.sequencer.data.midiConfig.formatValue(this.sustains[row][column]);
                    rowNode.add(new CellNode(this.cellLabels[row][column], rateText, curveText, releaseText, attackText, sustainText));
                    ++column;
                    if (debug) break;
                }
                ++row;
                if (debug) break;
                continue rows;
            }
            // A single structure-changed event from the root tells the view to redraw the whole
            // rebuilt tree.
            this.treeTableModel.reload();
            return;
        }
    }

    @Override
    public String getName() {
        return this.sequenceName;
    }

    @Override
    public String getLabel() {
        // Gives the beat name, a space and the bar, e.g. beatNames[beatIndex] + " 2024"; beatIndex
        // must be a valid index into beatNames.
        return new StringBuffer().append(this.beatNames[this.beatIndex]).append(" ").append(this.barNumber).toString();
    }

    @Override
    public double getValue() {
        return this.noteLevel;
    }

    @Override
    public int getSize() {
        return this.trackIndex;
    }

    @Override
    public int getType() {
        return 2;
    }

    /**
     * Looks up a class by name and rethrows ClassNotFoundException as NoClassDefFoundError, with
     * the original exception as its cause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Decodes an encoded string literal
    private static String decode(String string) {
        // XORs each character with a key chosen by its position modulo 5, so applying decode twice
        // returns the input.
        char[] chars = string.toCharArray();
        int length = chars.length;
        int index = 0;
        if (index < length) do {
            int key;
            switch (index % 5) {
                case 0: {
                    key = 125;
                    break;
                }
                case 1: {
                    key = 101;
                    break;
                }
                case 2: {
                    key = 62;
                    break;
                }
                case 3: {
                    key = 124;
                    break;
                }
                default: {
                    key = 44;
                    break;
                }
            }
            chars[index] = (char)(chars[index] ^ key);
            ++index;
        } while (index < length);
        return new String(chars);
    }

    /**
     * A leaf that holds one cell's label and five display strings in the order start amount,
     * settlement, accrual, deduction and balance.
     */
    class CellNode
    extends DefaultMutableTreeNode {
        public String name;
        public String firstValue;
        public String secondValue;
        public String thirdValue;
        public String fourthValue;
        public String fifthValue;

        public CellNode(String name, String first, String second, String third, String fourth, String fifth) {
            super(name);
            this.name = name;
            this.firstValue = first;
            this.secondValue = second;
            this.thirdValue = third;
            this.fourthValue = fourth;
            this.fifthValue = fifth;
        }

        /**
         * Together, these three overrides keep the node a leaf even though DefaultMutableTreeNode
         * would otherwise accept children.
         */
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
     * Parent node for one row; updateTree fills its five totals after construction and then adds
     * one CellNode per cell.
     */
    class RowNode
    extends DefaultMutableTreeNode {
        public String name;
        public String firstValue;
        public String secondValue;
        public String thirdValue;
        public String fourthValue;
        public String fifthValue;
        /**
         * Built on the first value request and then reused, which holds as long as the node is not
         * moved; updateTree replaces nodes instead of moving them.
         */
        private TreePath path = null;

        public RowNode(String name) {
            super(name);
            this.name = name;
        }

        /**
         * Returns the total only while the row is collapsed; when expanded it returns blank, so
         * the cell rows below carry the detail instead of repeating it.
         */
        public String firstValueFor(JTree tree) {
            if (this.path == null) {
                this.path = new TreePath(this.getPath());
            }
            if (tree.isCollapsed(this.path)) {
                return this.firstValue;
            }
            return "";
        }

        /**
         * Settlement total, shown under the same collapsed-only rule.
         */
        public String secondValueFor(JTree tree) {
            if (this.path == null) {
                this.path = new TreePath(this.getPath());
            }
            if (tree.isCollapsed(this.path)) {
                return this.secondValue;
            }
            return "";
        }

        public String thirdValueFor(JTree tree) {
            if (this.path == null) {
                this.path = new TreePath(this.getPath());
            }
            if (tree.isCollapsed(this.path)) {
                return this.thirdValue;
            }
            return "";
        }

        public String fourthValueFor(JTree tree) {
            if (this.path == null) {
                this.path = new TreePath(this.getPath());
            }
            if (tree.isCollapsed(this.path)) {
                return this.fourthValue;
            }
            return "";
        }

        public String fifthValueFor(JTree tree) {
            if (this.path == null) {
                this.path = new TreePath(this.getPath());
            }
            if (tree.isCollapsed(this.path)) {
                return this.fifthValue;
            }
            return "";
        }
    }

    /**
     * Adapts the RowNode and CellNode tree to TreeModelBase as six string columns: the name
     * followed by five amounts.
     */
    class TreeTableModel
    extends TreeModelBase {
        /**
         * Used only to check collapse state; it must be set through setTree before getValueAt is
         * asked for a RowNode value.
         */
        private JTree tree;
        private String[] columnNames;

        public TreeTableModel(DefaultMutableTreeNode rootNode) {
            super(rootNode);
            // The headings come from six bundle keys; a key missing from the bundle makes
            // getString throw MissingResourceException while the model is being built.
            String[] labels = new String[6];
            labels[0] = SequenceTree.this.bundle.getString(TreeTableModel.decode(""));
            labels[1] = SequenceTree.this.bundle.getString(TreeTableModel.decode(""));
            labels[2] = SequenceTree.this.bundle.getString(TreeTableModel.decode(""));
            labels[3] = SequenceTree.this.bundle.getString(TreeTableModel.decode(""));
            labels[4] = SequenceTree.this.bundle.getString(TreeTableModel.decode(""));
            labels[5] = SequenceTree.this.bundle.getString(TreeTableModel.decode(""));
            this.columnNames = labels;
        }

        public void setTree(JTree tree) {
            this.tree = tree;
        }

        /**
         * Fires a structure change at the root with no child indices, which asks listeners to
         * rebuild the whole tree.
         */
        public void reload() {
            Object[] path = new Object[1];
            path[0] = this.getRoot();
            this.fireTreeStructureChanged(this, path, null, null);
        }

        @Override
        public Object getChild(Object parent, int index) {
            // Delegates to the node's own children, so the model always mirrors the current
            // contents of rootNode.
            return ((DefaultMutableTreeNode)parent).getChildAt(index);
        }

        @Override
        public int getChildCount(Object parent) {
            return ((DefaultMutableTreeNode)parent).getChildCount();
        }

        @Override
        public int getColumnCount() {
            return 6;
        }

        @Override
        public String getColumnName(int column) {
            return this.columnNames[column];
        }

        @Override
        public Class getColumnClass(int column) {
            // Every column reports String; the Class object is cached in the outer class's static
            // fields on first use.
            if (column != 0) return SequenceTree.cachedClassTwo == null ? (SequenceTree.cachedClassTwo = String.class) : SequenceTree.cachedClassTwo;
            return SequenceTree.cachedClassOne == null ? (SequenceTree.cachedClassOne = String.class) : SequenceTree.cachedClassOne;
        }

        @Override
        public Object getValueAt(Object object, int column) {
            // A row node gives its name in column 0 and its collapsed-only totals in columns 1 to
            // 5; any other column gives an empty string.
            if (object instanceof RowNode) {
                RowNode rowNode = (RowNode)object;
                switch (column) {
                    case 0: {
                        return rowNode.name;
                    }
                    case 1: {
                        return rowNode.firstValueFor(this.tree);
                    }
                    case 2: {
                        return rowNode.secondValueFor(this.tree);
                    }
                    case 3: {
                        return rowNode.thirdValueFor(this.tree);
                    }
                    case 4: {
                        return rowNode.fourthValueFor(this.tree);
                    }
                    case 5: {
                        return rowNode.fifthValueFor(this.tree);
                    }
                    default: {
                        if (Row.debugMode) {
                            break;
                        }
                        return "";
                    }
                }
            }
            // A cell node returns its stored strings directly, whatever the collapse state.
            if (object instanceof CellNode) {
                CellNode cellNode = (CellNode)object;
                switch (column) {
                    case 0: {
                        return cellNode.name;
                    }
                    case 1: {
                        return cellNode.firstValue;
                    }
                    case 2: {
                        return cellNode.secondValue;
                    }
                    case 3: {
                        return cellNode.thirdValue;
                    }
                    case 4: {
                        return cellNode.fourthValue;
                    }
                    case 5: {
                        return cellNode.fifthValue;
                    }
                }
            }
            // Any other node type, the root included, and any unmatched column yield an empty
            // string.
            return "";
        }

        // Decodes an encoded string literal
        private static String decode(String string) {
            // Uses the same XOR scheme as the outer decode but with its own five keys, so text
            // prepared for one does not decode correctly with the other.
            char[] chars = string.toCharArray();
            int length = chars.length;
            int index = 0;
            if (index < length) do {
                int key;
                switch (index % 5) {
                    case 0: {
                        key = 6;
                        break;
                    }
                    case 1: {
                        key = 97;
                        break;
                    }
                    case 2: {
                        key = 43;
                        break;
                    }
                    case 3: {
                        key = 70;
                        break;
                    }
                    default: {
                        key = 51;
                        break;
                    }
                }
                chars[index] = (char)(chars[index] ^ key);
                ++index;
            } while (index < length);
            return new String(chars);
        }
    }

}
