/*
 * Binds one cell of a VoiceState's gain data to an editor, with engine and index kept by the
 * Parameter base. Index 1 reads and writes the state's looped flag. Other indices work on the step
 * gain at slot when perTrack is set, or on the gain at slot otherwise, and each value is paired
 * with a set flag so an untouched zero can show as blank. Writes go through setValue and end by
 * asking the ModulationGroup host to applyAll. The static VolumeValueEditor.counter acts as a DEV
 * switch that changes how far a write reaches.
 */
package com.obrebex.ui.editor.decimal;

import com.obrebex.engine.AppContext;
import com.obrebex.engine.parameter.Parameter;
import com.obrebex.levels.Levels;
import com.obrebex.levels.VoiceState;
import com.obrebex.sequencer.automation.ModulationGroup;

public class DecimalValueEditor extends Parameter {

    private ModulationGroup host;
    private VoiceState parameters;
    private boolean perTrack;
    private int slot;
    private boolean enabled;

    public DecimalValueEditor(AppContext engine, ModulationGroup host, VoiceState parameters, int index, boolean perTrack, int slot, boolean enabled) {
        super(engine, index);
        this.host = host;
        this.parameters = parameters;
        this.perTrack = perTrack;
        this.slot = slot;
        this.enabled = enabled;
    }

    /**
     * Keeps engine and host but binds to the given levels, which must be a VoiceState or the cast
     * throws ClassCastException.
     */
    public Parameter derive(Levels doc, int index, boolean perTrack, int slot, boolean enabled) {
        return new DecimalValueEditor(engine, host, (VoiceState) doc, index, perTrack, slot, enabled);
    }

    /**
     * Builds the looped-flag editor: index 1, per track, slot 0.
     */
    public Parameter deriveSimple(Levels doc, boolean enabled) {
        return new DecimalValueEditor(engine, host, (VoiceState) doc, 1, true, 0, enabled);
    }

    /**
     * Disabled editors are never fixed. While looping is on, a per-track value cell is fixed only
     * at slot 0; every other enabled cell is fixed.
     */
    public boolean isFixed() {
        if (!enabled)
            return false;

        if (index == 1)
            return true;

        if (perTrack) {
            if (parameters.isLooped()) {
                if (slot == 0)
                    return true;
            }
            else return true;
        }
        else {
            return true;
        }

        return false;
    }


    public Object getValue() {
        if (index == 1)
            return new Boolean(parameters.isLooped());
        
        double d = 0.0;
        if (perTrack) {
            d = parameters.getStepGain(slot);
            // An unset zero comes back as an empty string so the cell looks blank, but only while
            // isFixed holds; a set zero shows as 0.0.
            if (isFixed() && !parameters.isStepGainSet(slot) && d == 0.0)
                return "";
        }
        else {
            d = parameters.getGain(slot);
            if (isFixed() && !parameters.isGainSet(slot) && d == 0.0)
                return "";
        }

        return Double.toString(d);
    }

    public void setValue(Object value) {
        // DEV is read once per call from a counter shared with other editors, so any
        // VolumeValueEditor built while AppContext.debugEnabled was on changes the path below.
        boolean DEV = VolumeValueEditor.counter != 0;

        if (index == 1) {
            parameters.setLooped(((Boolean) value).booleanValue());
            host.applyAll();
            return;
        }

        double x = 0.0;
        String status = value.toString().trim();

        // Blank input leaves x at 0. Text that fails to parse drops the whole edit, with no store
        // and no host call.
        if (!status.equals("")) {
            try {
                x = Double.parseDouble(status);
            } catch (Exception e) {
                return;
            }
        }

        // The set flag tests the untrimmed value, so text of only spaces stores 0 and still marks
        // the cell set.
        boolean IS_SET = !value.equals("");

        if (perTrack) {
            parameters.setStepGain(slot, x);
            parameters.setStepGainSet(slot, IS_SET);

            // In the normal case a per-track edit touches only its own step and ends here.
            if (!DEV) {
                host.applyAll();
                return;
            }
        }

        // A global edit at the engine's current position fans out to every step of a row after
        // dividing by 12, e.g. 24 stores 2.0 in each step.
        if (slot == engine.getPosition()) {
            x = x / 12.0;

            for (int i = 0; i < engine.data.tempo.cellsPerRow; i++) {
                parameters.setStepGain(i, x);
                parameters.setStepGainSet(i, IS_SET);

                // In DEV mode only step 0 is written, and the method returns before the host is
                // told.
                if (DEV)
                    return;
            }

            if (DEV) {
                parameters.setGain(slot, x);
                parameters.setGainSet(slot, IS_SET);
            }
        }
        else {
            parameters.setGain(slot, x);
            parameters.setGainSet(slot, IS_SET);
        }

        host.applyAll();
    }

    public boolean isEditable() {
        if (index == 1)
            return true;

        if (perTrack) {
            return parameters.isStepGainSet(slot);
        }
        else {
            if (slot == engine.getPosition())
                return true;

            return parameters.isGainSet(slot);
        }
    }
}
