/*
 * Binds the accessor shape to the VoiceState's gain parameter: enabled maps to the looped flag,
 * the value to the step gain and the offset to the plain gain.
 */
package com.obrebex.levels.access;

import com.obrebex.levels.VoiceState;

public class SecondaryAccessor extends ParamAccessor {

    public SecondaryAccessor(VoiceState target) {
        super(target);
    }

    @Override
    public boolean isEnabled() {
        return target.isLooped();
    }

    @Override
    public void setEnabled(boolean enable) {
        target.setLooped(enable);
    }

    @Override
    public double getValue(int pos) {
        return target.getStepGain(pos);
    }

    @Override
    public void setValue(int pos, double value) {
        target.setStepGain(pos, value);
    }

    @Override
    public boolean isSet(int pos) {
        return target.isStepGainSet(pos);
    }

    @Override
    public void setSet(int pos, boolean set) {
        target.setStepGainSet(pos, set);
    }

    /**
     * The offset is the plain gain, kept apart from the step gain that getValue returns for the
     * same position.
     */
    @Override
    public double getOffset(int pos) {
        return target.getGain(pos);
    }

    @Override
    public void setOffset(int pos, double offset) {
        target.setGain(pos, offset);
    }

    /**
     * Locked is the plain gain's set flag; isSet reports the step gain's flag instead.
     */
    @Override
    public boolean isLocked(int pos) {
        return target.isGainSet(pos);
    }

    @Override
    public void setLocked(int pos, boolean locked) {
        target.setGainSet(pos, locked);
    }
}
