/*
 * Binds the accessor shape to the VoiceState's level parameter: enabled maps to the voice's own
 * enabled flag, the value to the step level and the offset to the plain level.
 */
package com.obrebex.levels.access;

import com.obrebex.levels.VoiceState;

public class QuaternaryAccessor extends ParamAccessor {

    public QuaternaryAccessor(VoiceState target) {
        super(target);
    }

    @Override
    public boolean isEnabled() {
        return target.isEnabled();
    }

    @Override
    public void setEnabled(boolean enable) {
        target.setEnabled(enable);
    }

    @Override
    public double getValue(int pos) {
        return target.getStepLevel(pos);
    }

    @Override
    public void setValue(int pos, double value) {
        target.setStepLevel(pos, value);
    }

    @Override
    public boolean isSet(int pos) {
        return target.isStepLevelSet(pos);
    }

    @Override
    public void setSet(int pos, boolean set) {
        target.setStepLevelSet(pos, set);
    }

    /**
     * The offset is the plain level, kept apart from the step level that getValue returns for the
     * same position.
     */
    @Override
    public double getOffset(int pos) {
        return target.getLevel(pos);
    }

    @Override
    public void setOffset(int pos, double offset) {
        target.setLevel(pos, offset);
    }

    /**
     * Locked is the plain level's set flag; isSet reports the step level's flag instead.
     */
    @Override
    public boolean isLocked(int pos) {
        return target.isLevelSet(pos);
    }

    @Override
    public void setLocked(int pos, boolean locked) {
        target.setLevelSet(pos, locked);
    }
}
