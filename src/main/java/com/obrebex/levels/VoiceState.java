/*
 * Holds per-month and per-cell numeric series for one voice and keeps each derived output in step
 * with its inputs. Every series is a double array paired with a boolean array that flags entries
 * set explicitly; per-month arrays are sized by tempo.totalMonths and per-cell arrays by
 * tempo.cellsPerRow. When clock.isEnabled2() is true, outputs are products (value times level,
 * rate times gain) that the input setters recompute, and the output setters do nothing; when it is
 * false, outputs are stored as given. Per-cell setters end in recalcTotals, which folds the row
 * into the month at config.getPosition(), and spreadValues and spreadGains then project that month
 * forward with percentage growth. dump and restore write and read every flag and array in one
 * fixed order.
 */
package com.obrebex.levels;

import com.obrebex.engine.AppContext;
import com.obrebex.e.a.menu.ArrayResizer;
import com.obrebex.sequencer.automation.ModulationGroup;
import com.obrebex.tools.xml.XmlElement;

import java.io.PrintWriter;
import java.util.Vector;

/**
 * Six boolean modes each lock one cell array to its first entry: enabled locks stepLevels, linked
 * steps, tuned stepOut, looped stepGains, reversed stepRates and snapped stepOutRates. Switching a
 * mode on copies cell 0 across the row, and later writes to that array repeat the copy.
 */
public class VoiceState extends Levels {

    /**
     * Mode source read live on every access: isEnabled2 picks derived or stored outputs, and
     * getRangeIndex and getVelocityIndex give the clock shifts used by the aux and total methods.
     */
    private ModulationGroup clock;
    private boolean enabled = false;
    private boolean linked = false;
    private boolean tuned = false;
    private boolean looped = false;
    private boolean reversed = false;
    private boolean snapped = false;
    /**
     * Per-month series: each double array has a same-length boolean array beside it that marks the
     * entry as set explicitly, which update and the spread methods respect.
     */
    private double[] values;
    private boolean[] valueSet;
    private double[] rates;
    private boolean[] rateSet;
    private double[] levels;
    private boolean[] levelSet;
    private double[] gains;
    private boolean[] gainSet;
    private double[] outValues;
    private boolean[] outValueSet;
    private double[] outRates;
    private boolean[] outRateSet;
    /**
     * Per-cell series for one row, one entry per cell; recalcTotals sums these into the current
     * month.
     */
    private double[] steps;
    private boolean[] stepSet;
    private double[] stepRates;
    private boolean[] stepRateSet;
    private double[] stepLevels;
    private boolean[] stepLevelSet;
    private double[] stepGains;
    private boolean[] stepGainSet;
    private double[] stepOut;
    private boolean[] stepOutSet;
    private double[] stepOutRates;
    private boolean[] stepOutRateSet;

    /**
     * Loops elsewhere bound their indices by config.data.tempo, so those counts must not exceed
     * the lengths allocated here from the context.
     */
    public VoiceState(AppContext context, ModulationGroup clock) {
        super(context);
        this.clock = clock;
        this.values = new double[context.data.tempo.totalMonths];
        this.valueSet = new boolean[context.data.tempo.totalMonths];
        this.rates = new double[context.data.tempo.totalMonths];
        this.rateSet = new boolean[context.data.tempo.totalMonths];
        this.levels = new double[context.data.tempo.totalMonths];
        this.levelSet = new boolean[context.data.tempo.totalMonths];
        this.gains = new double[context.data.tempo.totalMonths];
        this.gainSet = new boolean[context.data.tempo.totalMonths];
        this.outValues = new double[context.data.tempo.totalMonths];
        this.outValueSet = new boolean[context.data.tempo.totalMonths];
        this.outRates = new double[context.data.tempo.totalMonths];
        this.outRateSet = new boolean[context.data.tempo.totalMonths];
        this.steps = new double[context.data.tempo.cellsPerRow];
        this.stepSet = new boolean[context.data.tempo.cellsPerRow];
        this.stepRates = new double[context.data.tempo.cellsPerRow];
        this.stepRateSet = new boolean[context.data.tempo.cellsPerRow];
        this.stepLevels = new double[context.data.tempo.cellsPerRow];
        this.stepLevelSet = new boolean[context.data.tempo.cellsPerRow];
        this.stepGains = new double[context.data.tempo.cellsPerRow];
        this.stepGainSet = new boolean[context.data.tempo.cellsPerRow];
        this.stepOut = new double[context.data.tempo.cellsPerRow];
        this.stepOutSet = new boolean[context.data.tempo.cellsPerRow];
        this.stepOutRates = new double[context.data.tempo.cellsPerRow];
        this.stepOutRateSet = new boolean[context.data.tempo.cellsPerRow];
    }

    /**
     * Resets every entry that has not been explicitly set to zero, then recalculates the totals.
     */
    public void update() {

        // isEnabled2 is asked again for each month. With the clock off only the stored outputs are
        // zeroed; with it on the four inputs are zeroed, and each input setter then recomputes its
        // product, so the derived outputs become zero as well.
        for (int i = 0; i < config.data.tempo.totalMonths; i++) {
            boolean auto = clock.isEnabled2();

            if (!auto) {
                if (!isOutRateSet(i)) {
                    setOutRate(i, 0.0D);
                }
                if (!isOutValueSet(i)) {
                    setOutValue(i, 0.0D);
                }
                continue;
            }

            if (!isRateSet(i)) {
                setRate(i, 0.0D);
            }
            if (!isValueSet(i)) {
                setValue(i, 0.0D);
            }
            if (!isGainSet(i)) {
                setGain(i, 0.0D);
            }
            if (!isLevelSet(i)) {
                setLevel(i, 0.0D);
            }
        }

        // Same split for cells. Each per-cell setter here calls recalcTotals itself, and while a
        // lock flag is on its fill copies cell 0 over whichever cell was just zeroed.
        for (int i = 0; i < config.data.tempo.cellsPerRow; i++) {
            boolean d = clock.isEnabled2();

            if (!d) {
                if (!isStepOutRateSet(i)) {
                    setStepOutRate(i, 0.0D);
                }
                if (!isStepOutSet(i)) {
                    setStepOut(i, 0.0D);
                }
                continue;
            }

            if (!isStepRateSet(i)) {
                setStepRate(i, 0.0D);
            }
            if (!isStepSet(i)) {
                setStepValue(i, 0.0D);
            }
            if (!isStepGainSet(i)) {
                setStepGain(i, 0.0D);
            }
            if (!isStepLevelSet(i)) {
                setStepLevel(i, 0.0D);
            }
        }

        // Runs once more so the current month reflects the row even when no per-cell setter ran.
        recalcTotals();
    }

    /**
     * Replaces only the twelve per-month array references with resized copies; the per-cell arrays
     * keep their length.
     */
    public void load(ArrayResizer r) {
        this.values = r.resizeDouble(values);
        this.valueSet = r.resizeBoolean(valueSet);
        this.rates = r.resizeDouble(rates);
        this.rateSet = r.resizeBoolean(rateSet);
        this.levels = r.resizeDouble(levels);
        this.levelSet = r.resizeBoolean(levelSet);
        this.gains = r.resizeDouble(gains);
        this.gainSet = r.resizeBoolean(gainSet);
        this.outValues = r.resizeDouble(outValues);
        this.outValueSet = r.resizeBoolean(outValueSet);
        this.outRates = r.resizeDouble(outRates);
        this.outRateSet = r.resizeBoolean(outRateSet);
    }

    /**
     * Projects the current month forward. The starting amount is scaled by 12 / cellsPerRow, then
     * compounded by ds[d] percent for each later month, with d counting from 0 at the month after
     * the current one, so ds needs at least totalMonths - position - 1 entries. b forces
     * explicitly set entries to be overwritten. Example with cellsPerRow 12 (factor 1), level 10
     * and ds {5, 10}: the next month gets 10.5 and the one after gets 11.55.
     */
    public void spreadValues(double[] ds, boolean b) {
        double stepModifier = 12.0 / config.data.tempo.cellsPerRow;
        double value;
        double current;

        if (clock.isEnabled2()) {
            // Clock on: levels are projected, and each later month whose value is zero or
            // unflagged takes the current month's value, so its derived output becomes that value
            // times the projected level.
            value = levels[config.getPosition()] * stepModifier;
            current = values[config.getPosition()];

            for (int i = config.getPosition() + 1; i < config.data.tempo.totalMonths; ++i) {
                int d = i - config.getPosition() - 1;
                // Growth is applied before the write, so even the first month after the current
                // one already carries ds[0].
                value += (value * ds[d] / 100);
                if (b || !isLevelSet(i))
                    setLevel(i, value);
                if (getValue(i) == 0.0 || !isValueSet(i))
                    setValue(i, current);
            }
        }
        else {
            // Clock off: the stored output itself is projected, since there are no products to
            // derive it from.
            value = outValues[config.getPosition()] * stepModifier;
            for (int i = config.getPosition() + 1; i < config.data.tempo.totalMonths; ++i) {
                int d = i - config.getPosition() - 1;
                value += (value * ds[d] / 100);
                if (b || !isOutValueSet(i))
                    setOutValue(i, value);
            }
        }
    }

    /**
     * Mirror of spreadValues for the gain and rate pair. With the clock on, gains are compounded
     * and rates copied forward; with it off, stored outRates are compounded, using the same 12 /
     * cellsPerRow factor and percentage steps.
     */
    public void spreadGains(double[] ds, boolean b) {
        double stepModifier = 12.0 / config.data.tempo.cellsPerRow;
        double value;
        double current;

        if (clock.isEnabled2()) {
            value = gains[config.getPosition()] * stepModifier;
            current = rates[config.getPosition()];
            for (int i = config.getPosition() + 1; i < config.data.tempo.totalMonths; ++i) {
                int d = i - config.getPosition() - 1;
                value += value * ds[d] / 100;
                if (b || !isGainSet(i))
                    setGain(i, value);
                // As with values, a rate of exactly zero counts as empty and is replaced even when
                // flagged.
                if (getRate(i) == 0.0 || !isRateSet(i))
                    setRate(i, current);
            }
        }
        else {
            value = outRates[config.getPosition()] * stepModifier;
            for (int i = config.getPosition() + 1; i < config.data.tempo.totalMonths; ++i) {
                int d = i - config.getPosition() - 1;
                value += value * ds[d] / 100;
                if (b || !isOutRateSet(i))
                    setOutRate(i, value);
            }
        }
    }

    /**
     * Copies element 0 over the rest in place; the array must not be empty, because value[0] is
     * read unconditionally.
     */
    private void fill(double[] value) {
        double d = value[0];
        for (int i = 1; i < value.length; i++) {
            value[i] = d;
        }
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Switching on copies cell 0 of stepLevels across the row at once; switching off leaves the
     * cells as they are. recalcTotals then refolds the row.
     */
    public void setEnabled(boolean is) {
        this.enabled = is;
        if (is) {
            this.fill(stepLevels);
        }
        this.recalcTotals();
    }

    public boolean isLinked() {
        return this.linked;
    }

    /**
     * Same pattern as setEnabled, locking steps.
     */
    public void setLinked(boolean is) {
        this.linked = is;
        if (is) {
            this.fill(steps);
        }
        this.recalcTotals();
    }

    public boolean isTuned() {
        return this.tuned;
    }

    /**
     * Same pattern, locking the stored stepOut array.
     */
    public void setTuned(boolean is) {
        this.tuned = is;
        if (is) {
            this.fill(stepOut);
        }
        this.recalcTotals();
    }

    public boolean isLooped() {
        return this.looped;
    }

    /**
     * Same pattern, locking stepGains.
     */
    public void setLooped(boolean is) {
        this.looped = is;
        if (is) {
            this.fill(stepGains);
        }
        this.recalcTotals();
    }

    public boolean isReversed() {
        return this.reversed;
    }

    /**
     * Same pattern, locking stepRates.
     */
    public void setReversed(boolean is) {
        this.reversed = is;
        if (is) {
            this.fill(stepRates);
        }
        this.recalcTotals();
    }

    public boolean isSnapped() {
        return this.snapped;
    }

    /**
     * Same pattern, locking stored stepOutRates.
     */
    public void setSnapped(boolean is) {
        this.snapped = is;
        if (is) {
            this.fill(stepOutRates);
        }
        this.recalcTotals();
    }

    public double getValue(int i) {
        return this.values[i];
    }

    /**
     * With the clock on, the month's derived output is refreshed from the new value and the
     * month's level. With it off, only values changes and outValues keeps its stored entry.
     */
    public void setValue(int i, double d) {
        this.values[i] = d;
        if (clock.isEnabled2()) {
            this.outValues[i] = this.values[i] * this.levels[i];
        }

    }

    /**
     * The flags change only through the matching ...Set methods. setValue leaves its flag alone,
     * so update and the spread methods treat a value written by setValue as unset until the flag
     * is raised.
     */
    public boolean isValueSet(int i) {
        return this.valueSet[i];
    }

    public void setValueSet(int i, boolean is) {
        this.valueSet[i] = is;
    }

    public double getRate(int i) {
        return this.rates[i];
    }

    /**
     * Rate counterpart of setValue; the product uses the month's gain.
     */
    public void setRate(int i, double d) {
        this.rates[i] = d;
        if (clock.isEnabled2()) {
            this.outRates[i] = this.rates[i] * this.gains[i];
        }
    }

    public boolean isRateSet(int i) {
        return this.rateSet[i];
    }

    public void setRateSet(int i, boolean is) {
        this.rateSet[i] = is;
    }

    public double getLevel(int i) {
        return this.levels[i];
    }

    /**
     * Shares its product with setValue, so the order in which value and level are set does not
     * change the derived output.
     */
    public void setLevel(int i, double d) {
        this.levels[i] = d;
        if (clock.isEnabled2()) {
            this.outValues[i] = this.values[i] * this.levels[i];
        }
    }

    public boolean isLevelSet(int i) {
        return this.levelSet[i];
    }

    public void setLevelSet(int i, boolean is) {
        this.levelSet[i] = is;
    }

    public double getGain(int i) {
        return this.gains[i];
    }

    /**
     * Shares the rate product with setRate.
     */
    public void setGain(int i, double d) {
        this.gains[i] = d;
        if (clock.isEnabled2()) {
            this.outRates[i] = this.rates[i] * this.gains[i];
        }
    }

    public boolean isGainSet(int i) {
        return this.gainSet[i];
    }

    public void setGainSet(int i, boolean is) {
        this.gainSet[i] = is;
    }

    /**
     * In clock mode the product is computed here rather than read from outValues, so the result
     * never depends on what that array holds in that mode.
     */
    public double getOutValue(int i) {
        return clock.isEnabled2() ? this.levels[i] * this.values[i] : this.outValues[i];
    }

    /**
     * Ignored in clock mode because the output is derived there and cannot be overridden.
     */
    public void setOutValue(int i, double d) {
        if (clock.isEnabled2()) {
            return;
        }
        this.outValues[i] = d;
    }

    public boolean isOutValueSet(int i) {
        return this.outValueSet[i];
    }

    public void setOutValueSet(int i, boolean is) {
        this.outValueSet[i] = is;
    }

    public double getOutRate(int i) {
        return (clock.isEnabled2()) ? this.gains[i] * this.rates[i] : outRates[i];
    }

    /**
     * Same rule as setOutValue for the rate output.
     */
    public void setOutRate(int i, double d) {
        if (clock.isEnabled2()) {
            return;
        }
        this.outRates[i] = d;
    }

    public boolean isOutRateSet(int i) {
        return this.outRateSet[i];
    }

    public void setOutRateSet(int i, boolean is) {
        this.outRateSet[i] = is;
    }

    public double getStepValue(int i) {
        return this.steps[i];
    }

    /**
     * With linked on, steps is refilled from cell 0, so a write to any other cell is replaced by
     * cell 0's value, and stepOut is recomputed from cell 1 onward in either clock mode. Cell 0's
     * product is refreshed only by the clock-mode line above. The method ends by refolding the row
     * into the current month.
     */
    public void setStepValue(int i, double d) {
        this.steps[i] = d;
        if (clock.isEnabled2()) {
            this.stepOut[i] = this.steps[i] * this.stepLevels[i];
        }
        if (this.isLinked()) {
            this.fill(this.steps);
            for (int ii = 1; ii < this.stepOut.length; ii++) {
                this.stepOut[ii] = this.steps[ii] * this.stepLevels[ii];
            }
        }

        recalcTotals();
    }

    public boolean isStepSet(int i) {
        return this.stepSet[i];
    }

    public void setStepSet(int i, boolean is) {
        this.stepSet[i] = is;
    }

    public double getStepRate(int i) {
        return this.stepRates[i];
    }

    /**
     * Same structure as setStepValue for the rate pair, with reversed as the lock flag and
     * stepOutRates as the product.
     */
    public void setStepRate(int i, double d) {
        this.stepRates[i] = d;
        if (clock.isEnabled2()) {
            this.stepOutRates[i] = this.stepRates[i] * this.stepGains[i];
        }
        if (this.isReversed()) {
            this.fill(this.stepRates);
            for (int ii = 1; ii < this.stepOutRates.length; ii++) {
                this.stepOutRates[ii] = this.stepRates[ii] * this.stepGains[ii];
            }
        }

        recalcTotals();
    }

    public boolean isStepRateSet(int i) {
        return this.stepRateSet[i];
    }

    public void setStepRateSet(int i, boolean is) {
        this.stepRateSet[i] = is;
    }

    public double getStepLevel(int i) {
        return this.stepLevels[i];
    }

    /**
     * Level counterpart of setStepValue, locked by enabled. A level written to cell 0 while
     * enabled spreads across the row and rescales every cell's output.
     */
    public void setStepLevel(int i, double d) {
        this.stepLevels[i] = d;
        if (clock.isEnabled2()) {
            this.stepOut[i] = this.steps[i] * this.stepLevels[i];
        }
        if (this.isEnabled()) {
            this.fill(this.stepLevels);
            for (int j = 1; j < this.stepOut.length; j++) {
                this.stepOut[j] = this.steps[j] * this.stepLevels[j];
            }
        }

        recalcTotals();
    }

    public boolean isStepLevelSet(int i) {
        return this.stepLevelSet[i];
    }

    public void setStepLevelSet(int i, boolean is) {
        this.stepLevelSet[i] = is;
    }

    public double getStepGain(int i) {
        return this.stepGains[i];
    }

    /**
     * Gain counterpart of setStepRate, locked by looped.
     */
    public void setStepGain(int i, double d) {
        this.stepGains[i] = d;
        if (clock.isEnabled2()) {
            this.stepOutRates[i] = this.stepRates[i] * this.stepGains[i];
        }
        if (this.isLooped()) {
            this.fill(this.stepGains);
            for (int j = 1; j < this.stepOutRates.length; j++) {
                this.stepOutRates[j] = this.stepRates[j] * this.stepGains[j];
            }
        }

        recalcTotals();
    }

    public boolean isStepGainSet(int i) {
        return this.stepGainSet[i];
    }

    public void setStepGainSet(int i, boolean is) {
        this.stepGainSet[i] = is;
    }

    public double getStepOut(int i) {
        return clock.isEnabled2() ? this.stepLevels[i] * this.steps[i] : this.stepOut[i];
    }

    /**
     * Stores a cell output only with the clock off; tuned then copies cell 0 across the row, so
     * writes to other cells are replaced.
     */
    public void setStepOut(int i, double d) {
        if (clock.isEnabled2()) {
            return;
        }
        this.stepOut[i] = d;
        if (this.tuned) {
            this.fill(this.stepOut);
        }
        recalcTotals();
    }

    public boolean isStepOutSet(int i) {
        return this.stepOutSet[i];
    }

    public void setStepOutSet(int i, boolean is) {
        this.stepOutSet[i] = is;
    }

    public double getStepOutRate(int i) {
        return (clock.isEnabled2()) ? this.stepGains[i] * this.stepRates[i] : this.stepOutRates[i];
    }

    /**
     * Left accessors expose the value side and right accessors the rate side; Value reads
     * per-month outputs and Amount reads per-cell outputs.
     */
    public double leftValue(int i) {
        return getOutValue(i);
    }

    public double rightValue(int i) {
        return getOutRate(i);
    }

    public double leftAmount(int i) {
        return getStepOut(i);
    }

    public double rightAmount(int i) {
        return getStepOutRate(i);
    }

    /**
     * Shifts the row of cell outputs later by clock.getRangeIndex() clocks, at 30 clocks per cell,
     * and returns cell i of the shifted row, where i must lie in 0..cellsPerRow-1. Cells before
     * the shift stay zero. Without autoSave, the remainder blends each cell with its predecessor.
     * Example: 45 clocks gives one whole cell plus 15 clocks, so results[n] is half of
     * stepOut[n-1] plus half of stepOut[n-2].
     */
    public double leftAux(int i) {
        int partialStep;
        int shiftClocks = clock.getRangeIndex();
        int shiftSteps;
        // autoSave snaps the shift to a whole cell: 15 clocks gives (15 + 14) / 30 = 0 and 16
        // gives 1, and the blending below is skipped.
        if (config.data.effects.autoSave) {
            // rounded to the nearest whole step of 30 clocks
            shiftSteps = (shiftClocks + 14) / 30;
        }
        else {
            shiftSteps = shiftClocks / 30;
        }
        partialStep = shiftClocks % 30;
        double[] results = new double[config.data.tempo.cellsPerRow];

        // The whole row is rebuilt on every call. If the shift covers cellsPerRow cells or more,
        // the loop does nothing and zero is returned.
        for (int n = shiftSteps; n < config.data.tempo.cellsPerRow; n++) {
            results[n] = this.getStepOut(n - shiftSteps);
            if (!config.data.effects.autoSave) {
                results[n] -= this.getStepOut(n - shiftSteps) * (double) partialStep / 30;
                if (n - shiftSteps - 1 >= 0)
                    results[n] += this.getStepOut(n - shiftSteps - 1) * partialStep / 30;
            }
        }

        return results[i];
    }

    /**
     * Same shift applied to the rate outputs, driven by clock.getVelocityIndex().
     */
    public double rightAux(int i) {
        int partialStep;
        int shiftClocks = this.clock.getVelocityIndex();
        int shiftSteps;
        if (config.data.effects.autoSave)
            // rounded to the nearest whole step of 30 clocks
            shiftSteps = (shiftClocks + 14) / 30;
        else {
            shiftSteps = shiftClocks / 30;
        }
        partialStep = shiftClocks % 30;
        double[] results = new double[config.data.tempo.cellsPerRow];

        for (int n = shiftSteps; n < config.data.tempo.cellsPerRow; n++) {
            results[n] = this.getStepOutRate(n - shiftSteps);
            if (!config.data.effects.autoSave) {
                results[n] -= this.getStepOutRate(n - shiftSteps) * (double) partialStep / 30;
                if (n - shiftSteps - 1 >= 0)
                    results[n] += this.getStepOutRate(n - shiftSteps - 1) * (double) partialStep / 30;
            }
        }

        return results[i];
    }

    /**
     * Sums the cell output that leftAux's shift pushes past the end of the row: the last
     * upperSteps whole cells plus, without autoSave, the partial share of the next cell back.
     * Example with 12 cells and 45 clocks: stepOut[11] plus half of stepOut[10], which is exactly
     * what leftAux drops.
     */
    public double leftTotal() {

        int upperClocks = clock.getRangeIndex();

        int upperSteps = upperClocks / 30;
        int partialStep = upperClocks % 30;
        // Rounds the same way as leftAux: a remainder of 16 or more adds a cell, and 15 does not.
        if (config.data.effects.autoSave && partialStep > 15) {
            upperSteps++;
        }
        double t = 0;
        for (int i = 1; i <= upperSteps; i++) {
            t += getStepOut(config.data.tempo.cellsPerRow - i);
        }

        if (!config.data.effects.autoSave) {
            // upperSteps must be below cellsPerRow here, or the index goes negative.
            t += getStepOut(config.data.tempo.cellsPerRow - 1 - upperSteps) * partialStep / 30;
        }

        return t;
    }

    /**
     * Rate-side twin of leftTotal, using the velocity shift.
     */
    public double rightTotal() {
        int lowerClocks = clock.getVelocityIndex();

        int lowerSteps = lowerClocks / 30;
        int partialStep = lowerClocks % 30;
        if (config.data.effects.autoSave && partialStep > 15)
            lowerSteps++;
        double t = 0;
        for (int n = 1; n <= lowerSteps; n++) {
            t = t + getStepOutRate(config.data.tempo.cellsPerRow - n);
        }
        if (!config.data.effects.autoSave) {
            t = t + getStepOutRate(config.data.tempo.cellsPerRow - 1 - lowerSteps) * partialStep / 30;
        }
        return t;
    }

    /**
     * Stores a cell's rate output only with the clock off; snapped then copies cell 0 across the
     * row.
     */
    public void setStepOutRate(int i, double d) {
        if (clock.isEnabled2())
            return;
        stepOutRates[i] = d;
        if (snapped)
            fill(stepOutRates);
        recalcTotals();
    }

    public boolean isStepOutRateSet(int i) {
        return stepOutRateSet[i];
    }

    public void setStepOutRateSet(int i, boolean b) {
        stepOutRateSet[i] = b;
    }

    /**
     * Folds the row into the month at config.getPosition(). Level and gain become the sums of cell
     * levels and cell gains, while value and rate become output-weighted averages, set to zero
     * when the sum is zero. Example in clock mode: levels {2, 3} and steps {10, 20} give outputs
     * {20, 60}, level 5, value 80 / 5 = 16, and derived output 16 × 5 = 80. Only per-month setters
     * are called, so this method never re-enters itself.
     */
    public void recalcTotals() {
        double total = 0.0;
        double totalGain = 0.0;
        double stepOutTotal = 0.0;
        double stepOutRateTotal = 0.0;
        for (int i = 0; i < config.data.tempo.cellsPerRow; i++) {
            total += getStepLevel(i);
            totalGain += getStepGain(i);
            stepOutTotal += getStepOut(i);
            stepOutRateTotal += getStepOutRate(i);
        }
        // Level and gain are written first so that setValue and setRate compute their derived
        // outputs from the new sums.
        setLevel(config.getPosition(), total);
        setGain(config.getPosition(), totalGain);
        if (total != 0.0) {
            setValue(config.getPosition(), stepOutTotal / total);
        }
        else {
            setValue(config.getPosition(), 0.0);
        }
        if (totalGain != 0.0) {
            setRate(config.getPosition(), stepOutRateTotal / totalGain);
        }
        else {
            setRate(config.getPosition(), 0.0);
        }
        // These two write only with the clock off; in clock mode they return at once and the
        // outputs come from the products set above.
        setOutValue(config.getPosition(), stepOutTotal);
        setOutRate(config.getPosition(), stepOutRateTotal);
    }

    /**
     * Writes the six flags, then all 24 arrays in a fixed order through writeDoubles and
     * writeBooleans. restore reads the children by position, so this order and restore's must
     * change together.
     */
    public void dump(PrintWriter writer) {
        writer.println(xorDecode(""));
        writer.println(xorDecode("") + enabled + "");
        writer.println(xorDecode("") + linked + "");
        writer.println(xorDecode("") + tuned + "");
        writer.println(xorDecode("") + looped + "");
        writer.println(xorDecode("") + reversed + "");
        writer.println(xorDecode("") + snapped + "");
        writer.println(xorDecode(""));
        writeDoubles(values, writer);
        writeBooleans(valueSet, writer);
        writeDoubles(rates, writer);
        writeBooleans(rateSet, writer);
        writeDoubles(levels, writer);
        writeBooleans(levelSet, writer);
        writeDoubles(this.gains, writer);
        writeBooleans(this.gainSet, writer);
        writeDoubles(this.outValues, writer);
        writeBooleans(this.outValueSet, writer);
        writeDoubles(this.outRates, writer);
        writeBooleans(this.outRateSet, writer);
        writeDoubles(this.steps, writer);
        writeBooleans(this.stepSet, writer);
        writeDoubles(this.stepRates, writer);
        writeBooleans(this.stepRateSet, writer);
        writeDoubles(this.stepLevels, writer);
        writeBooleans(this.stepLevelSet, writer);
        writeDoubles(this.stepGains, writer);
        writeBooleans(this.stepGainSet, writer);
        writeDoubles(this.stepOut, writer);
        writeBooleans(this.stepOutSet, writer);
        writeDoubles(this.stepOutRates, writer);
        writeBooleans(this.stepOutRateSet, writer);
        writer.println(xorDecode(""));
    }

    /**
     * Emits one line per entry between an opening line and a closing line, so the entry count
     * equals the array length at dump time.
     */
    private void writeDoubles(double[] ds, PrintWriter writer) {
        writer.println(xorDecode(""));
        for (double l : ds) {
            writer.println(xorDecode("") + Double.toString(l) + xorDecode(""));
        }
        writer.println(xorDecode(""));
    }

    private void writeBooleans(boolean[] bs, PrintWriter writer) {
        writer.println(xorDecode(""));
        for (boolean b : bs) {
            writer.println(xorDecode("") + Boolean.toString(b) + xorDecode(""));
        }
        writer.println(xorDecode(""));
    }

    /**
     * Flags fall back to false. Arrays are read into the existing ones by child position; any
     * exception, such as too few children, is printed and ends the reading, leaving earlier arrays
     * updated and later ones untouched. Nothing is recalculated here, and the lock flags do not
     * refill their arrays.
     */
    public void restore(XmlElement xmlElement) {
        this.enabled = xmlElement.getBoolean(xorDecode(""), xorDecode(""), xorDecode(""), false);
        this.linked = xmlElement.getBoolean(xorDecode(""), xorDecode(""), xorDecode(""), false);
        this.tuned = xmlElement.getBoolean(xorDecode(""), xorDecode(""), xorDecode(""), false);
        this.looped = xmlElement.getBoolean(xorDecode(""), xorDecode(""), xorDecode(""), false);
        this.reversed = xmlElement.getBoolean(xorDecode(""), xorDecode(""), xorDecode(""), false);
        this.snapped = xmlElement.getBoolean(xorDecode(""), xorDecode(""), xorDecode(""), false);
        try {
            Vector vector = xmlElement.getChildren();
            int i = 0;
            readDoubles(this.values, (XmlElement) vector.elementAt(i++));
            readBooleans(this.valueSet, (XmlElement) vector.elementAt(i++));
            readDoubles(this.rates, (XmlElement) vector.elementAt(i++));
            readBooleans(this.rateSet, (XmlElement) vector.elementAt(i++));
            readDoubles(this.levels, (XmlElement) vector.elementAt(i++));
            readBooleans(this.levelSet, (XmlElement) vector.elementAt(i++));
            readDoubles(this.gains, (XmlElement) vector.elementAt(i++));
            readBooleans(this.gainSet, (XmlElement) vector.elementAt(i++));
            readDoubles(this.outValues, (XmlElement) vector.elementAt(i++));
            readBooleans(this.outValueSet, (XmlElement) vector.elementAt(i++));
            readDoubles(this.outRates, (XmlElement) vector.elementAt(i++));
            readBooleans(this.outRateSet, (XmlElement) vector.elementAt(i++));
            readDoubles(this.steps, (XmlElement) vector.elementAt(i++));
            readBooleans(this.stepSet, (XmlElement) vector.elementAt(i++));
            readDoubles(this.stepRates, (XmlElement) vector.elementAt(i++));
            readBooleans(this.stepRateSet, (XmlElement) vector.elementAt(i++));
            readDoubles(this.stepLevels, (XmlElement) vector.elementAt(i++));
            readBooleans(this.stepLevelSet, (XmlElement) vector.elementAt(i++));
            readDoubles(this.stepGains, (XmlElement) vector.elementAt(i++));
            readBooleans(this.stepGainSet, (XmlElement) vector.elementAt(i++));
            readDoubles(this.stepOut, (XmlElement) vector.elementAt(i++));
            readBooleans(this.stepOutSet, (XmlElement) vector.elementAt(i++));
            readDoubles(this.stepOutRates, (XmlElement) vector.elementAt(i++));
            readBooleans(this.stepOutRateSet, (XmlElement) vector.elementAt(i++));
        }
        catch (Exception exception) {
            exception.printStackTrace(System.err);
        }
    }

    /**
     * Copies the smaller of the child count and the array length: extra children are ignored and
     * missing ones leave the old entries, with 0.0D passed as the fallback.
     */
    private void readDoubles(double[] arr, XmlElement xml) {
        Vector vector = xml.getChildren();
        for (int i = 0; i < vector.size() && i < arr.length; i++) {
            arr[i] = ((XmlElement) vector.elementAt(i)).getDouble(xorDecode(""), 0.0D);
        }
    }

    /**
     * Same bounds for flags, with false passed as the fallback.
     */
    private void readBooleans(boolean[] arr, XmlElement xml) {
        Vector vector = xml.getChildren();
        for (int i = 0; i < vector.size() && i < arr.length; i++) {
            arr[i] = ((XmlElement) vector.elementAt(i)).getBoolean(xorDecode(""), xorDecode(""), xorDecode(""), false);
        }
    }

    /**
     * Decodes a string by XOR-ing each character with a repeating five-value key.
     */
    private static String xorDecode(String string) {
        char[] chars = string.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 67;
                    break;
            }
            // XOR is its own inverse, so running the result through again returns the input.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
