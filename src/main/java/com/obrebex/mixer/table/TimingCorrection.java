/*
 * Builds and shows a schedule in which an opening total is carried through a grid of steps, one
 * row per track. Calling reset first fills the per-track label, bar and step arrays and then walks
 * every cell in order. While walking, it accrues a carry that is booked on the steps of a selected
 * list, takes a deduction on each row's last cell, and can stop at one target cell. After reset,
 * buildTree turns the inherited result arrays into BarNode and StepNode rows of the
 * TimingTreeModel. save and load write and read the settings fields, but not the computed arrays.
 */
package com.obrebex.mixer.table;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.ui.view.tree.table.TreeModelBase;
import com.obrebex.ui.view.tree.table.TreeView;
import com.obrebex.tools.xml.XmlElement;

import java.io.PrintWriter;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class TimingCorrection extends Row {

	/**
	 * Source of the tempo data that sets the grid size, the row labels and the number formatting;
	 * it is fixed at construction.
	 */
	private AppContext sequence;
    public String title;
    public int barIndex;
    /**
     * Opening amount: reset starts its running remainder from this, and getValue returns it.
     */
    public double totalValue;
    public boolean useFirstRule;
    public boolean useRateMode;
    public double fixedAmount;
    public double rate;
    /**
     * Row index into EMPTY_MATRIX; containsStep checks step numbers against that row.
     */
    public int selectedList; 
    public boolean enabled;
    public boolean applyToTarget;
    public boolean useTargetValue;
    public double targetValue;
    public int targetStep;
    public int targetBar;
    public boolean useFixedLimit;
    public double fixedLimit;
    public int limitType;
    public double limitPercent;
    public boolean useStepValues;
    /**
     * Per-track override for the last-cell deduction, used only where useStepValues and the
     * matching stepFlags entry are both set; its length follows the track count.
     */
    public double[] stepValues;
    public boolean[] stepFlags;
    public boolean useFlag = false;
    /**
     * The sign-flipped shortfall at the target cell, together with the track and cell where it
     * arose; reset writes these only when the target value exceeds the remaining amount.
     */
    public double lastDelta = 0.0D;
    public int lastStep = -1;
    public int lastBar = -1;
    /**
     * Step names indexed by a step number from 0 to 11 in reset, so the list needs at least twelve
     * entries.
     */
    private String[] beatLabels = Application.getStrings().getStrings(decrypt(""));
    public String[] barLabels;
    public String[][] stepLabels;
    public int[][] barNumbers;
    public int[][] stepNumbers;
    /**
     * Created lazily by getTreeModel together with rootNode; buildTree relies on both already
     * existing.
     */
    private TimingTreeModel treeModel = null;
    private DefaultMutableTreeNode rootNode = null;
    /**
     * Column classes, filled lazily with String.class by getColumnClass.
     */
    static Class firstColumnClass;
    static Class valueColumnClass;
    
    /**
     * Sizes the step override arrays to the current track count; reset reallocates them if that
     * count changes later.
     */
    public TimingCorrection(AppContext sequence)
    {
        this.sequence = sequence;
        stepValues = new double[sequence.data.tempo.totalMonths];
        stepFlags = new boolean[sequence.data.tempo.totalMonths];
    }

    /**
     * Rebuilds the whole grid from the tempo data and the settings fields, then recomputes every
     * cell and the per-track totals in one pass. The pass runs in track order and then cell order,
     * because the remainder and the carry flow from each cell to the next.
     */
    public void reset()
    {
        boolean flag = Row.debugMode;
        int startNumber = sequence.data.tempo.currentYear;
        int endNumber = sequence.data.tempo.endYear;
        int currentRow = sequence.data.tempo.getCurrentIndex();
        String[] names = sequence.data.tempo.longTitles;
        int trackCount = sequence.data.tempo.totalMonths;
        int startBeat = sequence.data.tempo.firstWeekday;
        int lastBeat = sequence.data.tempo.daysInMonth;
        int beatCount = sequence.data.tempo.cellsPerRow;
        // Track and cell of the target step; both stay -1 when the target is not enabled or no
        // cell matches it.
        int targetTrack = -1;
        int targetIndex = -1;
        // A changed track count replaces both override arrays, so any values loaded earlier are
        // dropped.
        if(stepFlags.length != trackCount)
        {
            stepValues = new double[trackCount];
            stepFlags = new boolean[trackCount];
            for(int track = 0; track < trackCount; track++)
            {
                stepValues[track] = 0.0D;
                stepFlags[track] = false;
                if(flag)
                    break;
            }

        }
        sustains = new double[trackCount][];
        releases = new double[trackCount][];
        attacks = new double[trackCount][];
        rates = new double[trackCount][];
        curves = new double[trackCount][];
        delays = new double[trackCount];
        decays = new double[trackCount];
        holds = new double[trackCount];
        starts = new double[trackCount];
        ends = new double[trackCount];
        barLabels = new String[trackCount];
        stepLabels = new String[trackCount][];
        barNumbers = new int[trackCount][];
        stepNumbers = new int[trackCount][];
        // Rows before currentRow count back from startNumber, rows after it count on from
        // endNumber, and the current row itself has beatCount cells.
        for(int track = 0; track < trackCount; track++)
        {
            barLabels[track] = names[track];
            if(track == currentRow)
            {
                sustains[track] = new double[beatCount];
                releases[track] = new double[beatCount];
                attacks[track] = new double[beatCount];
                rates[track] = new double[beatCount];
                curves[track] = new double[beatCount];
                stepLabels[track] = new String[beatCount];
                barNumbers[track] = new int[beatCount];
                stepNumbers[track] = new int[beatCount];
                // Each cell label is the bar number without its first two characters, followed by
                // the step name. For example, 1234 gives the prefix "34", and a number with fewer
                // than two characters is kept whole.
                int number = startNumber;
                String prefix;
                // drop the first two digits where the number has them
                try
                {
                    prefix = Integer.toString(number).substring(2);
                }
                catch(IndexOutOfBoundsException e)
                {
                    prefix = Integer.toString(number);
                }
                int index = 0;
                for(int beat = startBeat; index < beatCount; beat++)
                {
                    // Steps wrap at 12: the step number goes back to 0 and the bar number goes up
                    // by one, so a row starting at step 10 runs 10, 11, 0, 1 and so on.
                    if(beat >= 12)
                    {
                        beat = 0;
                        number++;
                        try
                        {
                            prefix = Integer.toString(number).substring(2);
                        }
                        catch(IndexOutOfBoundsException e)
                        {
                            prefix = Integer.toString(number);
                        }
                    }
                    stepLabels[track][index] = prefix + " " + beatLabels[beat];
                    barNumbers[track][index] = number;
                    stepNumbers[track][index] = beat;
                    // If several cells matched, the last one would win, but each bar and step pair
                    // appears at most once per row.
                    if(enabled && number == targetBar && beat == targetStep)
                    {
                        targetTrack = track;
                        targetIndex = index;
                    }
                    sustains[track][index] = 0.0D;
                    releases[track][index] = 0.0D;
                    attacks[track][index] = 0.0D;
                    curves[track][index] = 0.0D;
                    rates[track][index] = 0.0D;
                    index++;
                    if(flag)
                        break;
                }

            } else
            {
                // Every other row always holds exactly twelve cells.
                sustains[track] = new double[12];
                releases[track] = new double[12];
                attacks[track] = new double[12];
                rates[track] = new double[12];
                curves[track] = new double[12];
                stepLabels[track] = new String[12];
                barNumbers[track] = new int[12];
                stepNumbers[track] = new int[12];
                if(track < currentRow)
                {
                    // For a row before currentRow, the bar number is offset back from startNumber
                    // by its distance: two rows earlier gives startNumber - 2.
                    int number = startNumber + (track - currentRow);
                    String prefix;
                    try
                    {
                        prefix = Integer.toString(number).substring(2);
                    }
                    catch(IndexOutOfBoundsException e)
                    {
                        prefix = Integer.toString(number);
                    }
                    int index = 0;
                    for(int beat = startBeat; index < 12; beat++)
                    {
                        if(beat >= 12)
                        {
                            beat = 0;
                            number++;
                            try
                            {
                                prefix = Integer.toString(number).substring(2);
                            }
                            catch(IndexOutOfBoundsException e)
                            {
                                prefix = Integer.toString(number);
                            }
                        }
                        if(enabled && number == targetBar && beat == targetStep)
                        {
                            targetTrack = track;
                            targetIndex = index;
                        }
                        stepLabels[track][index] = prefix + " " + beatLabels[beat];
                        barNumbers[track][index] = number;
                        stepNumbers[track][index] = beat;
                        sustains[track][index] = 0.0D;
                        releases[track][index] = 0.0D;
                        attacks[track][index] = 0.0D;
                        rates[track][index] = 0.0D;
                        curves[track][index] = 0.0D;
                        index++;
                        if(flag)
                            break;
                    }

                } else
                {
                    // For a row after currentRow, the first such row uses endNumber itself and
                    // each further row adds one. Its steps start right after lastBeat.
                    int number = endNumber + (track - currentRow - 1);
                    String prefix;
                    try
                    {
                        prefix = Integer.toString(number).substring(2);
                    }
                    catch(IndexOutOfBoundsException e)
                    {
                        prefix = Integer.toString(number);
                    }
                    int index = 0;
                    for(int beat = lastBeat + 1; index < 12; beat++)
                    {
                        if(beat >= 12)
                        {
                            beat = 0;
                            number++;
                            try
                            {
                                prefix = Integer.toString(number).substring(2);
                            }
                            catch(IndexOutOfBoundsException e)
                            {
                                prefix = Integer.toString(number);
                            }
                        }
                        if(enabled && number == targetBar && beat == targetStep)
                        {
                            targetTrack = track;
                            targetIndex = index;
                        }
                        stepLabels[track][index] = prefix + " " + beatLabels[beat];
                        barNumbers[track][index] = number;
                        stepNumbers[track][index] = beat;
                        sustains[track][index] = 0.0D;
                        releases[track][index] = 0.0D;
                        attacks[track][index] = 0.0D;
                        rates[track][index] = 0.0D;
                        curves[track][index] = 0.0D;
                        index++;
                        if(flag)
                            break;
                    }
                }
            }
            if(flag)
                break;
        }
        // The running remainder starts at totalValue and passes from cell to cell across all rows.
        double remaining = totalValue;
        boolean active = true;
        if(enabled)
        {
            int firstBar = barNumbers[0][0];
            int firstStep = stepNumbers[0][0];
            // If the target lies before the first cell (an earlier bar, or the same bar with an
            // earlier step), the whole grid is inactive and starts from zero.
            if(targetBar <= firstBar && (targetBar < firstBar || targetStep < firstStep))
            {
                active = false;
                remaining = 0.0D;
            }
        }
        // Accrued amount that has not been booked yet; it passes over cells until a listed step or
        // the target cell takes it.
        double carry = 0.0D;
        int track = 0;
        while(track < trackCount) 
        {
            delays[track] = 0.0D;
            decays[track] = 0.0D;
            holds[track] = 0.0D;
            starts[track] = 0.0D;
            ends[track] = 0.0D;
            for(int index = 0; index < sustains[track].length; index++)
            {
                // The target cell closes the schedule. active becomes false, so no later cell
                // accrues or deducts, and since remaining ends at zero here, every later cell
                // shows 0.
                if(enabled && track == targetTrack && index == targetIndex)
                {
                    active = false;
                    if(applyToTarget)
                    {
                        // With useTargetValue, the whole remainder is shown in the curves column
                        // of the target cell.
                        if(useTargetValue)
                            curves[track][index] = remaining;
                        // Otherwise the cell shows the fixed targetValue. Any surplus goes to
                        // attacks, and a shortfall is recorded: remaining 300 with targetValue 500
                        // gives an excess of -200, so lastDelta becomes 200.
                        if(!useTargetValue || flag)
                        {
                            curves[track][index] = targetValue;
                            double excess = remaining - targetValue;
                            if(excess > 0.0D)
                            {
                                attacks[track][index] += excess;
                                if(flag)
                                {
                                    lastDelta = excess * -1D;
                                    lastStep = index;
                                    lastBar = track;
                                }
                            } else
                            {
                                // remember the shortfall when the target value is not covered
                                lastDelta = excess * -1D;
                                lastStep = index;
                                lastBar = track;
                            }
                        }
                        remaining = 0.0D;
                        if(flag)
                        {
                            attacks[track][index] = remaining;
                            remaining = 0.0D;
                        }
                    } else
                    {
                        // Without applyToTarget, the whole remainder is deducted as an attack on
                        // the target cell.
                        attacks[track][index] = remaining;
                        remaining = 0.0D;
                    }
                    // Any carry that has not been booked yet is settled on the target cell.
                    releases[track][index] += carry;
                    carry = 0.0D;
                }
                if(useFirstRule && active)
                {
                    if(useRateMode)
                    {
                        // Rate mode adds fixedAmount per cell. Otherwise each cell adds totalValue
                        // * rate / 1200; for example, 12000 at a rate of 6 gives 60 per cell.
                        carry += fixedAmount;
                        if(flag)
                            carry += totalValue * rate / 1200D;
                    } else
                    {
                        carry += (totalValue * rate) / 1200D;
                    }
                    // the carry is booked only on the steps of the selected list
                    if(containsStep(stepNumbers[track][index]))
                    {
                        releases[track][index] += carry;
                        carry = 0.0D;
                    }
                }
                // The last cell of each active row takes a deduction: the track's override if
                // flagged, otherwise fixedLimit, otherwise limitPercent of the remainder. For
                // example, 20 percent of 500 is 100.
                if(active && index == sustains[track].length - 1)
                {
                    if(useStepValues && stepFlags[track])
                    {
                        attacks[track][index] = stepValues[track];
                        if(flag)
                            attacks[track][index] = (remaining * limitPercent) / 100D;
                    } else
                    if(useFixedLimit)
                    {
                        attacks[track][index] = fixedLimit;
                        if(flag)
                            attacks[track][index] = (remaining * limitPercent) / 100D;
                    } else
                    {
                        attacks[track][index] = (remaining * limitPercent) / 100D;
                    }
                    remaining -= attacks[track][index];
                    // The deduction is capped at the remainder: 800 against 500 leaves an attack
                    // of 500 and a remainder of 0, so the remainder never goes negative here.
                    if(remaining < 0.0D)
                    {
                        attacks[track][index] += remaining;
                        remaining = 0.0D;
                    }
                }
                // Every cell shows the remainder after its own step, and each row's totals add up
                // its cell columns.
                sustains[track][index] = remaining;
                decays[track] += releases[track][index];
                holds[track] += attacks[track][index];
                starts[track] += rates[track][index];
                ends[track] += curves[track][index];
                // Overwritten on each cell, so the row's value ends as the remainder after its
                // last cell.
                delays[track] = remaining;
                if(flag)
                    return;
            }

            track++;
            if(flag)
                return;
        }
    }

    /**
     * Linear scan of the selected EMPTY_MATRIX row for an equal step number; false if none
     * matches. selectedList has to index an existing row.
     */
    private boolean containsStep(int step)
    {
        boolean flag = Row.debugMode;
        int i = 0;
        while(i < EMPTY_MATRIX[selectedList].length)
        {
            if(flag)
                return (step & 1) != 0;
            if(step == EMPTY_MATRIX[selectedList][i])
                return true;
            i++;
            if(flag)
                break;
        }
        return false;
    }

    /**
     * Writes one line per settings field, with the tags produced by decrypt, and then writes the
     * override arrays as ';'-joined lists. The computed grid is not written, so it has to be
     * rebuilt with reset after load.
     */
    public void save(PrintWriter printwriter)
    {
        boolean flag = Row.debugMode;
        printwriter.println(decrypt(""));
        // title is passed through XmlElement.escape, and it is the only text field written.
        printwriter.println(decrypt("") + XmlElement.escape(title) + "");
        printwriter.println(decrypt("") + barIndex + "");
        printwriter.println(decrypt("") + totalValue + "");
        printwriter.println(decrypt("") + useFirstRule + "");
        printwriter.println(decrypt("") + useRateMode + "");
        printwriter.println(decrypt("") + fixedAmount + "");
        printwriter.println(decrypt("") + rate + "");
        printwriter.println(decrypt("") + selectedList + "");
        printwriter.println(decrypt("") + enabled + "");
        printwriter.println(decrypt("") + applyToTarget + "");
        printwriter.println(decrypt("") + targetStep + "");
        printwriter.println(decrypt("") + targetBar + "");
        printwriter.println(decrypt("") + useTargetValue + "");
        printwriter.println(decrypt("") + targetValue + "");
        printwriter.println(decrypt("") + useFixedLimit + "");
        printwriter.println(decrypt("") + fixedLimit + "");
        printwriter.println(decrypt("") + limitType + "");
        printwriter.println(decrypt("") + limitPercent + "");
        printwriter.println(decrypt("") + useStepValues + "");
        // Both lists are joined in the same index order, so the value and the flag at each
        // position stay paired for load.
        StringBuffer stringbuffer = new StringBuffer(500);
        StringBuffer flagBuffer = new StringBuffer(500);
        for(int i = 0; i < stepValues.length; i++)
        {
            if(flag)
                break;
            if(i != 0)
            {
                stringbuffer.append(';');
                flagBuffer.append(';');
            }
            stringbuffer.append(stepValues[i]);
            flagBuffer.append(stepFlags[i]);
        }

        printwriter.println(decrypt("") + stringbuffer.toString() + "");
        printwriter.println(decrypt("") + flagBuffer.toString() + "");
        printwriter.println(decrypt("") + useFlag + "");
        printwriter.println(decrypt(""));
        if(AppContext.debugEnabled)
            Row.debugMode = !flag;
    }

    /**
     * Reads the fields that save writes, each with a default when absent. useTargetValue and
     * useFixedLimit default to true, and the other booleans default to false.
     */
    public void load(XmlElement xmlelement)
    {
        boolean flag = Row.debugMode;
        title = xmlelement.getAttribute(decrypt(""));
        barIndex = xmlelement.getInt(decrypt(""), 0);
        totalValue = xmlelement.getDouble(decrypt(""), 0.0D);
        useFirstRule = xmlelement.getBoolean(decrypt(""), decrypt(""), decrypt(""), false);
        useRateMode = xmlelement.getBoolean(decrypt(""), decrypt(""), decrypt(""), false);
        fixedAmount = xmlelement.getDouble(decrypt(""), 0.0D);
        rate = xmlelement.getDouble(decrypt(""), 0.0D);
        selectedList = xmlelement.getInt(decrypt(""), 0);
        enabled = xmlelement.getBoolean(decrypt(""), decrypt(""), decrypt(""), false);
        applyToTarget = xmlelement.getBoolean(decrypt(""), decrypt(""), decrypt(""), false);
        targetStep = xmlelement.getInt(decrypt(""), 0);
        targetBar = xmlelement.getInt(decrypt(""), 0);
        useTargetValue = xmlelement.getBoolean(decrypt(""), decrypt(""), decrypt(""), true);
        targetValue = xmlelement.getDouble(decrypt(""), 0.0D);
        useFixedLimit = xmlelement.getBoolean(decrypt(""), decrypt(""), decrypt(""), true);
        fixedLimit = xmlelement.getDouble(decrypt(""), 0.0D);
        limitType = xmlelement.getInt(decrypt(""), 0);
        limitPercent = xmlelement.getDouble(decrypt(""), 0.0D);
        useStepValues = xmlelement.getBoolean(decrypt(""), decrypt(""), decrypt(""), false);
        String valuesText = xmlelement.getAttribute(decrypt(""));
        String flagsText = xmlelement.getAttribute(decrypt(""));
        // The lists are split on ';' and read for exactly stepValues.length entries. Fewer tokens
        // make nextToken throw NoSuchElementException, and extra tokens are ignored.
        StringTokenizer stringtokenizer = new StringTokenizer(valuesText, ";");
        StringTokenizer flagTokenizer = new StringTokenizer(flagsText, ";");
        for(int i = 0; i < stepValues.length; i++)
        {
            String valueToken = stringtokenizer.nextToken();
            String flagToken = flagTokenizer.nextToken();
            stepValues[i] = Double.parseDouble(valueToken);
            // Boolean.valueOf gives true only for the text "true", in any case; any other token
            // reads as false. A bad number makes parseDouble throw NumberFormatException.
            stepFlags[i] = Boolean.valueOf(flagToken).booleanValue();
            if(flag)
                return;
            if(flag)
                break;
        }

        useFlag = xmlelement.getBoolean(decrypt(""), decrypt(""), decrypt(""), false);
    }

    /**
     * Creates the root node and the model on first use, and returns the same model afterwards.
     */
    public TreeView getTreeModel()
    {
        if(treeModel == null)
        {
            rootNode = new DefaultMutableTreeNode();
            treeModel = new TimingTreeModel(rootNode);
        }
        return treeModel;
    }

    /**
     * Replaces the tree contents with one BarNode per track and one StepNode per cell.
     * getTreeModel has to run before this, because rootNode is used directly.
     */
    public void buildTree()
    {
        boolean flag = Row.debugMode;
        rootNode.removeAllChildren();
        // The grid is computed on demand when no result arrays exist yet, so a first build works
        // without an explicit reset.
        if(sustains == null)
            reset();
        for(int i = 0; i < sustains.length; i++)
        {
            // Bar columns 1 to 5 hold the totals of rates, curves, releases and attacks, and then
            // the final remainder, matching the step columns below them.
            BarNode barnode = new BarNode(barLabels[i]);
            barnode.firstColumnText = sequence.data.midiConfig.formatValue(starts[i]);
            barnode.secondColumnText = sequence.data.midiConfig.formatValue(ends[i]);
            barnode.thirdColumnText = sequence.data.midiConfig.formatValue(decays[i]);
            barnode.fourthColumnText = sequence.data.midiConfig.formatValue(holds[i]);
            barnode.fifthColumnText = sequence.data.midiConfig.formatValue(delays[i]);
            rootNode.add(barnode);
            if(flag)
                return;
            for(int j = 0; j < sustains[i].length; j++)
            {
                String rateText = "";
                String curveText = "";
                String releaseText = "";
                String attackText = "";
                String sustainText;
                // Zero amounts are left blank so that only cells with activity show numbers, while
                // the remainder column is always filled.
                if(rates[i][j] != 0.0D)
                    rateText = sequence.data.midiConfig.formatValue(rates[i][j]);
                if(curves[i][j] != 0.0D)
                    curveText = sequence.data.midiConfig.formatValue(curves[i][j]);
                if(releases[i][j] != 0.0D)
                    releaseText = sequence.data.midiConfig.formatValue(releases[i][j]);
                if(attacks[i][j] != 0.0D)
                    attackText = sequence.data.midiConfig.formatValue(attacks[i][j]);
                sustainText = sequence.data.midiConfig.formatValue(sustains[i][j]);
                StepNode stepnode = new StepNode(stepLabels[i][j], rateText, curveText, releaseText, attackText, sustainText);
                barnode.add(stepnode);
                if(flag)
                    break;
            }

            if(flag)
                break;
        }

        // Tells the tree listeners that everything under the root changed.
        treeModel.reload();
    }

    public String getName()
    {
        return title;
    }

    public String getLabel()
    {
        return "";
    }

    public double getValue()
    {
        return totalValue;
    }

    /**
     * getSize reports barIndex, and getType reports the fixed kind 1.
     */
    public int getSize()
    {
        return barIndex;
    }

    public int getType()
    {
        return 1;
    }

    /**
     * Loads a class by name and rethrows a missing class as NoClassDefFoundError, keeping the
     * original exception as its cause.
     */
    static Class findClass(String s)
    {
        Class foundClass;
        try
        {
            foundClass = Class.forName(s);
        }
        catch(ClassNotFoundException e)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
        return foundClass;
    }

    /**
     * XORs each character with one of five constant keys, chosen by its position modulo 5.
     * Applying it twice restores the input, and an empty input gives an empty result.
     */
    private static String decrypt(String s)
    {
        char[] chars = s.toCharArray();
        int length = chars.length;
        int i = 0;
        if (i < length) do
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 64;
                break;

            case 1:
                key = 104;
                break;

            case 2:
                key = 80;
                break;

            case 3:
                key = 80;
                break;

            default:
                key = 121;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while(i < length);
        return new String(chars);
    }

    /**
     * One leaf row per grid cell holding its preformatted texts: rate, curve, release, attack and
     * remainder, in column order 1 to 5.
     */
    class StepNode extends DefaultMutableTreeNode
    {

        public String label;
        public String startText;
        public String middleText;
        public String endText;
        public String detailText;
        public String valueText;
        
        public StepNode(String labelText, String start, String middle,  String end, 
                 String detail, String value)
        {
            super(labelText);
            label = labelText;
            startText = start;
            middleText = middle;
            endText = end;
            detailText = detail;
            valueText = value;
        }

        /**
         * Forced to be a leaf, so the tree never offers to expand a step row.
         */
        public boolean getAllowsChildren()
        {
            return false;
        }

        public int getChildCount()
        {
            return 0;
        }

        public boolean isLeaf()
        {
            return true;
        }
    }

    /**
     * One row per track. Its totals are shown only while the row is collapsed, because once
     * expanded the step rows below show the detail.
     */
    class BarNode extends DefaultMutableTreeNode
    {

        public String label;
        public String firstColumnText;
        public String secondColumnText;
        public String thirdColumnText;
        public String fourthColumnText;
        public String fifthColumnText;
        /**
         * Path from the root to this node, built on the first column request and reused
         * afterwards.
         */
        private TreePath cachedPath;

        public BarNode(String s)
        {
            super(s);
            cachedPath = null;
            label = s;
        }

        /**
         * Returns the stored text while the row is collapsed in the given tree and blank while it
         * is expanded; the other four column getters follow the same rule.
         */
        public String getFirstColumn(JTree jtree)
        {
            if(cachedPath == null)
                cachedPath = new TreePath(getPath());
            if(jtree.isCollapsed(cachedPath))
                return firstColumnText;
            else
                return "";
        }

        public String getSecondColumn(JTree jtree)
        {
            if(cachedPath == null)
                cachedPath = new TreePath(getPath());
            if(jtree.isCollapsed(cachedPath))
                return secondColumnText;
            else
                return "";
        }

        public String getThirdColumn(JTree jtree)
        {
            if(cachedPath == null)
                cachedPath = new TreePath(getPath());
            if(jtree.isCollapsed(cachedPath))
                return thirdColumnText;
            else
                return "";
        }

        public String getFourthColumn(JTree jtree)
        {
            if(cachedPath == null)
                cachedPath = new TreePath(getPath());
            if(jtree.isCollapsed(cachedPath))
                return fourthColumnText;
            else
                return "";
        }

        public String getFifthColumn(JTree jtree)
        {
            if(cachedPath == null)
                cachedPath = new TreePath(getPath());
            if(jtree.isCollapsed(cachedPath))
                return fifthColumnText;
            else
                return "";
        }
    }

    /**
     * Six-column tree table model over the root node. Column 0 is the row label, and columns 1 to
     * 5 map to the text fields of each node type.
     */
    class TimingTreeModel extends TreeModelBase
    {

    	private ResourceBundle bundle;
        private JTree tree;
        private String[] headers;

        public TimingTreeModel(DefaultMutableTreeNode defaultmutabletreenode)
        {
            super(defaultmutabletreenode);
            // Header texts are read from a resource bundle in the application's current locale,
            // one for each of the six columns.
            bundle = ResourceBundle.getBundle(decryptResource(""), Application.getStrings().getLocale());
            headers = (new String[] {
                bundle.getString(decryptResource("")), bundle.getString(decryptResource("")), bundle.getString(decryptResource("")), bundle.getString(decryptResource("")), bundle.getString(decryptResource("")), bundle.getString(decryptResource(""))
            });
        }

        /**
         * The BarNode column getters call isCollapsed on this tree, so it has to be set before any
         * bar row is rendered.
         */
        public void setTree(JTree jtree)
        {
            tree = jtree;
        }

        /**
         * Reports a structure change at the root, so views rebuild the whole tree.
         */
        public void reload()
        {
            fireTreeStructureChanged(this, new Object[] {
                getRoot()
            }, null, null);
        }

        public Object getChild(Object obj, int i)
        {
            return ((DefaultMutableTreeNode)obj).getChildAt(i);
        }

        public int getChildCount(Object obj)
        {
            return ((DefaultMutableTreeNode)obj).getChildCount();
        }

        public int getColumnCount()
        {
            return 6;
        }

        public String getColumnName(int i)
        {
            return headers[i];
        }

        /**
         * Column 0 and the value columns are both reported as String, and each class is cached in
         * its static field on first use.
         */
        public Class getColumnClass(int i)
        {
            if(i == 0)
            {
                if(firstColumnClass == null)
                    firstColumnClass = String.class;
                return firstColumnClass;
            }
            if(valueColumnClass == null)
                valueColumnClass = String.class;
            return valueColumnClass;
        }

        /**
         * Both node types return their label in column 0 and their texts in columns 1 to 5;
         * unknown nodes or columns give an empty string.
         */
        public Object getValueAt(Object obj, int i)
        {
            if(obj instanceof BarNode)
            {
                BarNode barnode = (BarNode)obj;
                switch(i)
                {
                case 0:
                    return barnode.label;

                case 1:
                    return barnode.getFirstColumn(tree);

                case 2:
                    return barnode.getSecondColumn(tree);

                case 3:
                    return barnode.getThirdColumn(tree);

                case 4:
                    return barnode.getFourthColumn(tree);

                case 5:
                    return barnode.getFifthColumn(tree);
                }
            } else
            if(obj instanceof StepNode)
            {
                StepNode stepnode = (StepNode)obj;
                switch(i)
                {
                case 0:
                    return stepnode.label;

                case 1:
                    return stepnode.startText;

                case 2:
                    return stepnode.middleText;

                case 3:
                    return stepnode.endText;

                case 4:
                    return stepnode.detailText;

                case 5:
                    return stepnode.valueText;
                }
            }
            return "";
        }

        /**
         * Same position-based XOR scheme as decrypt, with a different set of five keys.
         */
        private static String decryptResource(String s)
        {
            char[] chars = s.toCharArray();
            int length = chars.length;
            int i = 0;
            if (i < length) do
            {
                int key;
                switch(i % 5)
                {
                case 0:
                    key = 84;
                    break;

                case 1:
                    key = 21;
                    break;

                case 2:
                    key = 102;
                    break;

                case 3:
                    key = 24;
                    break;

                default:
                    key = 85;
                    break;
                }
                chars[i] = (char) (chars[i] ^ key);
                i++;
            } while(i < length);
            return new String(chars);
        }
    }


}
