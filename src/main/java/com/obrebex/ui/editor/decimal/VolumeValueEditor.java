/*
 * Binds one cell of a VoiceState's rate data to an editor, parsing and formatting text through
 * engine.data.midiConfig. Index 1 toggles the reversed flag. Other indices edit the step rate at
 * slot per track, or the rate at slot globally, each with a set flag. Unlike the gain and out-rate
 * editors, it stores values without dividing by 12, and it notifies the host with onChange for
 * value edits but with applyAll for the reversed flag. Its public static counter counts
 * constructions made while AppContext.debugEnabled is on, and it acts as the DEV switch for this
 * class and for the Decimal and Percent editors.
 */
package com.obrebex.ui.editor.decimal;

import com.obrebex.engine.AppContext;
import com.obrebex.engine.parameter.Parameter;
import com.obrebex.levels.Levels;
import com.obrebex.levels.VoiceState;
import com.obrebex.sequencer.automation.ModulationGroup;

public class VolumeValueEditor extends Parameter {
    private ModulationGroup host;
    private VoiceState parameters;
    private boolean perTrack;
    private int slot;
    private boolean enabled;
    /**
     * Nothing in these editors resets it, so once it is nonzero the DEV paths stay on for every
     * editor that reads it.
     */
    public static int counter = 0;

    public VolumeValueEditor(AppContext engine, ModulationGroup host, VoiceState parameters, int index, boolean perTrack, int slot, boolean enabled) {
        super(engine, index);

        this.host = host;
        this.parameters = parameters;
        this.perTrack = perTrack;
        this.slot = slot;
        this.enabled = enabled;

        // Only constructions made while the global debug flag is on are counted;
        // PercentValueEditor and FlagEditor can change that flag.
        if(AppContext.debugEnabled)
        	counter++;
    }

    public Parameter derive(Levels levels, int index, boolean perTrack, int slot, boolean enabled) {
        return new VolumeValueEditor(engine, host, (VoiceState) levels, index, perTrack, slot, enabled);
    }

    public Parameter deriveSimple(Levels levels, boolean enabled) {
        return new VolumeValueEditor(engine, host, (VoiceState) levels, 1, true, 0, enabled);
    }

    /**
     * While reversal is on, a per-track value cell is fixed only at slot 0; every other enabled
     * cell is fixed.
     */
    public boolean isFixed() {
        if (!enabled)
            return false;

        if (index == 1)
            return true;

        if (perTrack) {
            if (parameters.isReversed()) {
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
            return new Boolean(parameters.isReversed());

        double d = 0.0;
        if (perTrack) {
            d = parameters.getStepRate(slot);
            if (isFixed() && !parameters.isStepRateSet(slot) && d == 0.0)
                return "";
        }
        else {
            d = parameters.getRate(slot);
            if (isFixed() && !parameters.isRateSet(slot) && d == 0.0)
                return "";
        }

        return engine.data.midiConfig.formatValue(d);
    }

    public void setValue(Object value) {

        // COUNT plays the same role as DEV in the sibling editors and is read once per call.
        boolean COUNT = counter != 0;

        if (index == 1) {
            parameters.setReversed(((Boolean) value).booleanValue());
            host.applyAll();
            return;
        }

        double x = 0.0;
        String status = value.toString().trim();

        // Blank input stays 0. Unparseable text drops the edit with no store and no host call.
        if (!status.equals("")) {
            try {
                x = engine.data.midiConfig.parseValue(status);
            } catch (Exception e) {
                return;
            }
        }

        // The set flag tests the untrimmed value, so text of only spaces stores 0 as set.
        boolean IS_SET = !value.equals("");

        if (perTrack) {
            parameters.setStepRate(slot, x);
            parameters.setStepRateSet(slot, IS_SET);

            // Outside COUNT mode a per-track edit touches only its own step and ends here.
            if (!COUNT) {
                host.onChange();
                return;
            }
        }

        // A global edit at the current position copies x unchanged to every step of a row, e.g. 5
        // stores 5 in each.
        if (slot == engine.getPosition()) {
            for (int i = 0; i < engine.data.tempo.cellsPerRow; i++) {
                parameters.setStepRate(i, x);
                parameters.setStepRateSet(i, IS_SET);

                // In COUNT mode only step 0 is written, and the method returns before onChange.
                if (COUNT)
                    return;
            }

            if (COUNT) {
                parameters.setRate(slot, x);
                parameters.setRateSet(slot, IS_SET);
            }
        }
        else {
            parameters.setRate(slot, x);
            parameters.setRateSet(slot, IS_SET);
        }
        host.onChange();
    }

    public boolean isEditable() {
        if (index == 1)
            return true;

        if (perTrack) {
            return parameters.isStepRateSet(slot);
        }
        else {
            // The global cell at the engine's position stays editable even when unset.
            if (slot == engine.getPosition())
                return true;

            return parameters.isRateSet(slot);
        }
    }
}
