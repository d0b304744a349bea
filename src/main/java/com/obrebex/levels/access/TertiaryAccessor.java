/*
 * Binds the accessor shape to the VoiceState's rate parameter: enabled maps to the reversed flag,
 * the value to the step rate and the offset to the plain rate.
 */
package com.obrebex.levels.access;

import com.obrebex.levels.VoiceState;

public class TertiaryAccessor extends ParamAccessor {

    public TertiaryAccessor(VoiceState target) {
        super(target);
    }

    @Override
    public boolean isEnabled() {
        return target.isReversed();
    }

    @Override
    public void setEnabled(boolean enable) {
        target.setReversed(enable);
    }

    @Override
    public double getValue(int pos) {
        return target.getStepRate(pos);
    }

    @Override
    public void setValue(int pos, double value) {
        target.setStepRate(pos, value);
    }

    @Override
    public boolean isSet(int pos) {
        return target.isStepRateSet(pos);
    }

    @Override
    public void setSet(int pos, boolean set) {
        target.setStepRateSet(pos, set);
    }

    /**
     * The offset is the plain rate, kept apart from the step rate that getValue returns for the
     * same position.
     */
    @Override
    public double getOffset(int pos) {
        return target.getRate(pos);
    }

    @Override
    public void setOffset(int pos, double offset) {
        target.setRate(pos, offset);
    }

    /**
     * Locked is the plain rate's set flag; isSet reports the step rate's flag instead.
     */
    @Override
    public boolean isLocked(int pos) {
        return target.isRateSet(pos);
    }

    @Override
    public void setLocked(int pos, boolean locked) {
        target.setRateSet(pos, locked);
    }
}
