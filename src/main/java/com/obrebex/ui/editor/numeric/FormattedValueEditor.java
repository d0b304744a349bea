/*
 * Binds one cell of a VoiceState's value data to an editor, parsing and formatting text through
 * engine.data.midiConfig. Index 1 toggles the linked flag. Other indices edit the step value at
 * slot when perTrack is set, or the value at slot otherwise, and each value has a set flag. Every
 * path notifies the host with onChange. Constructions made while AppContext.debugEnabled is on
 * raise CounterValueEditor.counter, which this class and its numeric siblings read as their DEV
 * switch.
 */
package com.obrebex.ui.editor.numeric;

import com.obrebex.engine.AppContext;
import com.obrebex.engine.parameter.Parameter;
import com.obrebex.levels.Levels;
import com.obrebex.levels.VoiceState;
import com.obrebex.sequencer.automation.ModulationGroup;

public class FormattedValueEditor extends Parameter {
    private ModulationGroup host;
    private VoiceState parameters;
    private boolean perTrack;
    private int slot;
    private boolean enabled;

    public FormattedValueEditor(AppContext engine, ModulationGroup host, VoiceState parameters, int index, boolean perTrack, int slot, boolean enabled) {
        super(engine, index);
        this.host = host;
        this.parameters = parameters;
        this.perTrack = perTrack;
        this.slot = slot;
        this.enabled = enabled;

        // This raises the counter of another class, so building one of these editors can switch
        // CounterValueEditor and NumericValueEditor into DEV mode too.
        if (AppContext.debugEnabled)
            CounterValueEditor.counter++;
    }

    public Parameter derive(Levels levels, int index, boolean perTrack, int slot, boolean enabled) {
        return new FormattedValueEditor(engine, host, (VoiceState) levels, index, perTrack, slot, enabled);
    }

    public Parameter deriveSimple(Levels levels, boolean enabled) {
        return new FormattedValueEditor(engine, host, (VoiceState) levels, 1, true, 0, enabled);
    }

    /**
     * While linking is on, a per-track value cell is fixed only at slot 0; every other enabled
     * cell is fixed.
     */
    public boolean isFixed() {
        if (!enabled)
            return false;

        if (index == 1)
            return true;

        if (perTrack) {
            if (parameters.isLinked()) {
                if (slot == 0)
                    return true;
            }
            else {
                return true;
            }
        }
        else {
            return true;
        }

        return false;
    }

    public Object getValue() {
        if (index == 1)
            return new Boolean(parameters.isLinked());

        double d = 0.0;

        if (perTrack) {
            d = parameters.getStepValue(slot);

            // An unset zero shows blank only while the cell is fixed.
            if (isFixed() && !parameters.isStepSet(slot) && d == 0)
                return "";
        }
        else {
            d = parameters.getValue(slot);
            if (isFixed() && !parameters.isValueSet(slot) && d == 0)
                return "";
        }

        return engine.data.midiConfig.formatValue(d);
    }

    public void setValue(Object value) {
        // DEV is read once per call, so it reflects every FormattedValueEditor built so far with
        // debugging on.
        boolean DEV = CounterValueEditor.counter != 0;

        if (index == 1) {
            parameters.setLinked(((Boolean) value).booleanValue());
            host.onChange();
            return;
        }

        double x = 0.0;
        String status = value.toString().trim();

        // Blank input stays 0. A parse failure drops the edit with no store and no host call.
        if (!status.equals("")) {
            try {
                x = engine.data.midiConfig.parseValue(status);
            } catch (Exception e) {
                return;
            }
        }

        // The untrimmed value is tested, so text of only spaces stores 0 as set.
        boolean IS_SET = !value.equals("");

        if (perTrack) {
            parameters.setStepValue(slot, x);
            parameters.setStepSet(slot, IS_SET);
            // Outside DEV mode a per-track edit stops after its own step.
            if (!DEV) {
                host.onChange();
                return;
            }
        }

        // A global edit at the current position copies x unchanged to every step of a row, e.g. 7
        // stores 7 in each.
        if (slot == engine.getPosition()) {
            for (int i = 0; i < engine.data.tempo.cellsPerRow; i++) {
                parameters.setStepValue(i, x);
                parameters.setStepSet(i, IS_SET);
            }

            // In DEV mode the global value at slot is written as well.
            if (DEV) {
                parameters.setValue(slot, x);
                parameters.setValueSet(slot, IS_SET);
            }
        }
        else {
            parameters.setValue(slot, x);
            parameters.setValueSet(slot, IS_SET);
        }

        host.onChange();
    }

    public boolean isEditable() {
        if (index == 1)
            return true;

        if (perTrack) {
            return parameters.isStepSet(slot);
        }
        else {
            // The global cell at the engine's position stays editable even when unset.
            if (slot == engine.getPosition())
                return true;

            return parameters.isValueSet(slot);
        }

    }
}
