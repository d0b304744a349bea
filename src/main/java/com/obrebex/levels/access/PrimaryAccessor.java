/*
 * Binds the accessor shape to the VoiceState's out-rate parameter: enabled maps to the snapped
 * flag, the value to the step out-rate and the offset to the plain out rate.
 */
package com.obrebex.levels.access;

import com.obrebex.levels.VoiceState;

public class PrimaryAccessor extends ParamAccessor {

    public PrimaryAccessor(VoiceState target) {
        super(target);
    }

    @Override
    public boolean isEnabled() {
        return target.isSnapped();
    }

    @Override
    public void setEnabled(boolean enable) {
        target.setSnapped(enable);
    }

    @Override
    public double getValue(int pos) {
        return target.getStepOutRate(pos);
    }

    @Override
    public void setValue(int pos, double value) {
        target.setStepOutRate(pos, value);
    }

    @Override
    public boolean isSet(int pos) {
        return target.isStepOutRateSet(pos);
    }

    @Override
    public void setSet(int pos, boolean set) {
        target.setStepOutRateSet(pos, set);
    }

    /**
     * The offset reads the plain out rate rather than the step one, so it can differ from getValue
     * at the same position.
     */
    @Override
    public double getOffset(int pos) {
        return target.getOutRate(pos);
    }

    @Override
    public void setOffset(int pos, double offset) {
        target.setOutRate(pos, offset);
    }

    /**
     * Locked reports the plain out rate's set flag, which is separate from isSet, the step
     * out-rate flag.
     */
    @Override
    public boolean isLocked(int pos) {
        return target.isOutRateSet(pos);
    }

    @Override
    public void setLocked(int pos, boolean locked) {
        target.setOutRateSet(pos, locked);
    }
}
