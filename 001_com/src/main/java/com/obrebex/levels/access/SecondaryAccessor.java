package com.obrebex.levels.access;

import com.obrebex.levels.VoiceState;

/**
 * Ties the flag to the target's looped state and every per-position call to its secondary entries.
 * Positions pass through unchecked, so range rules are those of VoiceState.
 */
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
        return target.getSecondaryValue(pos);
    }

    @Override
    public void setValue(int pos, double value) {
        target.setSecondaryValue(pos, value);
    }

    @Override
    public boolean isSet(int pos) {
        return target.isSecondarySet(pos);
    }

    @Override
    public void setSet(int pos, boolean set) {
        target.setSecondarySet(pos, set);
    }

    @Override
    public double getOffset(int pos) {
        return target.getSecondaryOffset(pos);
    }

    @Override
    public void setOffset(int pos, double offset) {
        target.setSecondaryOffset(pos, offset);
    }

    @Override
    public boolean isLocked(int pos) {
        return target.isSecondaryLocked(pos);
    }

    @Override
    public void setLocked(int pos, boolean locked) {
        target.setSecondaryLocked(pos, locked);
    }
}
