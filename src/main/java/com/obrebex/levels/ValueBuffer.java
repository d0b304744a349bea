/*
 * Holds one row of per-cell values and an array of totals indexed by position, each with a
 * parallel flag array. The AppContext's tempo settings fix the array sizes at construction, and
 * restore can later grow only the totals. A value write may copy cell 0 across the row when linked
 * and then recomputes the total at the context's current position. When rounding is on it applies
 * to both writes and reads.
 */
package com.obrebex.levels;

import com.obrebex.engine.AppContext;
import com.obrebex.e.a.menu.ArrayResizer;

public class ValueBuffer {

    private AppContext config;
    
    private double[] values;
    private boolean[] valueSet;
    /**
     * Indexed by position: updateTotal writes at config.getPosition(), so that position has to
     * stay below totalMonths.
     */
    private double[] totals;
    private boolean[] totalSet;
    private boolean linked;
    
    private boolean rounding = false;
    
    public ValueBuffer(AppContext config) {
        this.config = config;
        allocate();
    }
    
    private void allocate() {
        values = new double[config.data.tempo.cellsPerRow];
        valueSet = new boolean[config.data.tempo.cellsPerRow];
        totals = new double[config.data.tempo.totalMonths];
        totalSet = new boolean[config.data.tempo.totalMonths];
    }
    
    /**
     * Only growth is applied, and only to totals and totalSet; the row arrays keep their size.
     */
    public void restore(ArrayResizer resizer) {
        if (resizer.isExpanding()) {
            totals = resizer.resizeDouble(totals);
            totalSet = resizer.resizeBoolean(totalSet);
        }
    }
    
    public void setRounding(boolean rounding) {
        this.rounding = rounding;
    }
    
    public boolean isLinked() {
        return linked;
    }
    
    public void setLinked(boolean linked) {
        this.linked = linked;
        
        if (linked) {
            fillFromFirst();
        }
    }
    
    /**
     * Copies cell 0 into cells 1 onward; while Levels.roundOutput is set only cell 1 receives it.
     */
    private void fillFromFirst() {
        for (int i = 1; i < config.data.tempo.cellsPerRow; i++) {
            values[i] = values[0];
            
            if (Levels.roundOutput) {
                break;
            }
        }
    }
    
    // Stores the sum of all values as the total for the current position.
    private void updateTotal() {
        double total = 0.0;
        
        for (int i = 0; i < config.data.tempo.cellsPerRow; i++) {
            total += values[i];
            
            if (Levels.roundOutput) {
                break;
            }
        }
        
        totals[config.getPosition()] = total;
    }
    
    /**
     * Rounds on read as well, so values stored before rounding was switched on come back as whole
     * numbers.
     */
    public double getValue(int select) {
        if (rounding) {
            return Math.round(values[select]);
        } else {
            return values[select];
        }
    }
    
    /**
     * When linked, every write ends with cell 0 copied across, so a value written to cell 1 is
     * replaced by cell 0's value. Rounding happens before storing, so 2.5 is stored as 3.0. The
     * valueSet flags are left unchanged.
     */
    public void setValue(int select, double value) {
        if (rounding) {
            value = Math.round(value);
        }
        
        values[select] = value;
        
        if (linked) {
            fillFromFirst();
        }
        
        updateTotal();
    }
    
    public boolean isValueSet(int select) {
        return valueSet[select];
    }
    
    public void setValueSet(int select, boolean set) {
        valueSet[select] = set;
    }
    
    public double getTotal(int select) {
        if (rounding) {
            return Math.round(totals[select]);
        } else {
            return totals[select];
        }
    }
    
    /**
     * Writes only the total: totalSet is left unchanged and no value is recomputed.
     */
    public void setTotal(int select, double total) {
        if (rounding) {
            total = Math.round(total);
        }
        
        totals[select] = total;
    }
    
    public boolean isTotalSet(int select) {
        return totalSet[select];
    }
    
    public void setTotalSet(int select, boolean set) {
        totalSet[select] = set;
    }
}
