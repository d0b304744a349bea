/*
 * Abstract set of per-position left and right measures (value, amount, aux) plus position-free
 * left and right totals; the two difference methods are built from the abstract sides.
 */
package com.obrebex.levels;

import com.obrebex.engine.AppContext;

public abstract class Levels {

    protected AppContext config;
    // When set, the summing loops stop after their first pass.
    public static boolean roundOutput;
    
    public Levels(AppContext config) {
        this.config = config;
    }
    
    public abstract double leftValue(int pos);
    public abstract double rightValue(int pos);
    
    /**
     * Derived measure: with leftValue 5 and rightValue 2 at the same pos it returns 3, so
     * subclasses only need to supply the two sides.
     */
    public double valueDifference(int pos) {
        return leftValue(pos) - rightValue(pos);
    }
    
    public abstract double leftAmount(int pos);
    public abstract double rightAmount(int pos);
    
    public double amountDifference(int pos) {
        return leftAmount(pos) - rightAmount(pos);
    }
    
    public abstract double leftAux(int pos);
    public abstract double rightAux(int pos);
    
    public abstract double leftTotal();
    public abstract double rightTotal();
}
