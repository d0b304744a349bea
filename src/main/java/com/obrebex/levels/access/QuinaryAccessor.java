/*
 * Binds the accessor shape to the VoiceState's value parameter: enabled maps to the linked flag,
 * the value to the step value and the offset to the plain value.
 */
package com.obrebex.levels.access;

import com.obrebex.levels.VoiceState;

public class QuinaryAccessor extends ParamAccessor {

    public QuinaryAccessor(VoiceState target) {
        super(target);
    }

    @Override
    public boolean isEnabled() {
        return target.isLinked();
    }

    @Override
    public void setEnabled(boolean enable) {
        target.setLinked(enable);
    }

    @Override
    public double getValue(int pos) {
        return target.getStepValue(pos);
    }

    @Override
    public void setValue(int pos, double value) {
        target.setStepValue(pos, value);
    }

    @Override
    public boolean isSet(int pos) {
        return target.isStepSet(pos);
    }

    @Override
    public void setSet(int pos, boolean set) {
        target.setStepSet(pos, set);
    }

    /**
     * The names cross over here: getOffset returns VoiceState.getValue, while getValue returns the
     * step value.
     */
    @Override
    public double getOffset(int pos) {
        return target.getValue(pos);
    }

    @Override
    public void setOffset(int pos, double offset) {
        target.setValue(pos, offset);
    }

    /**
     * Locked is the plain value's set flag; isSet reports the step value's flag instead.
     */
    @Override
    public boolean isLocked(int pos) {
        return target.isValueSet(pos);
    }

    @Override
    public void setLocked(int pos, boolean locked) {
        target.setValueSet(pos, locked);
    }
}
