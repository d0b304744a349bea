/*
 * Binds the accessor shape to the VoiceState's out parameter: enabled maps to the tuned flag, the
 * value to the step out and the offset to the out value.
 */
package com.obrebex.levels.access;

import com.obrebex.levels.VoiceState;

public class SenaryAccessor extends ParamAccessor {

    public SenaryAccessor(VoiceState target) {
        super(target);
    }

    @Override
    public boolean isEnabled() {
        return target.isTuned();
    }

    @Override
    public void setEnabled(boolean enable) {
        target.setTuned(enable);
    }

    @Override
    public double getValue(int pos) {
        return target.getStepOut(pos);
    }

    @Override
    public void setValue(int pos, double value) {
        target.setStepOut(pos, value);
    }

    @Override
    public boolean isSet(int pos) {
        return target.isStepOutSet(pos);
    }

    @Override
    public void setSet(int pos, boolean set) {
        target.setStepOutSet(pos, set);
    }

    /**
     * The offset is the out value, kept apart from the step out that getValue returns for the same
     * position.
     */
    @Override
    public double getOffset(int pos) {
        return target.getOutValue(pos);
    }

    @Override
    public void setOffset(int pos, double offset) {
        target.setOutValue(pos, offset);
    }

    /**
     * Locked is the out value's set flag; isSet reports the step out's flag instead.
     */
    @Override
    public boolean isLocked(int pos) {
        return target.isOutValueSet(pos);
    }

    @Override
    public void setLocked(int pos, boolean locked) {
        target.setOutValueSet(pos, locked);
    }
}
