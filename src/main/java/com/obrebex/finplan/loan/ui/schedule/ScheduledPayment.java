package com.obrebex.finplan.loan.ui.schedule;

import com.obrebex.engine.AppContext;
import com.obrebex.sequencer.table.PitchClass;

/** One row in the payment schedule. Rows are ordered by period, then month index,
 *  then amount: -1 / 0 / +1 for less / equal / greater. */
public class ScheduledPayment implements Comparable {
    public static boolean skipFlag = false;

    private PitchClass month;
    private int period;
    private double amount;

    public ScheduledPayment(PitchClass month, int period, double amount) {
        boolean previous = skipFlag;
        setMonth(month);
        setPeriod(period);
        setAmount(amount);
        if (AppContext.debugEnabled) {
            skipFlag = !previous;
        }
    }

    public PitchClass getMonth() {
        return month;
    }

    public void setMonth(PitchClass month) {
        this.month = month;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    @Override
    public int compareTo(Object other) {
        ScheduledPayment o = (ScheduledPayment) other;
        /* period is the primary sort key (earliest first) */
        if (o.getPeriod() > this.getPeriod()) return -1;
        if (o.getPeriod() < this.getPeriod()) return 1;
        /* tie-breaker: month index */
        if (o.getMonth().getIndex() > this.getMonth().getIndex()) return -1;
        if (o.getMonth().getIndex() < this.getMonth().getIndex()) return 1;
        /* final tie-breaker: amount */
        if (o.getAmount() > this.getAmount()) return -1;
        if (o.getAmount() < this.getAmount()) return 1;
        return 0;
    }
}
