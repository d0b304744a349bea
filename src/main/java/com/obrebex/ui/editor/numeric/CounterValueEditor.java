/*
 * Binds one cell of a VoiceState's output data to an editor, parsing and formatting text through
 * engine.data.midiConfig. Index 1 toggles the tuned flag. Other indices edit the step output at
 * slot when perTrack is set, or the output value at slot otherwise, and each value has a set flag.
 * A disabled editor is neither fixed nor editable, while the host's isEnabled2 makes enabled cells
 * unfixed and editable. Its public static counter, raised by FormattedValueEditor, is the DEV
 * switch that this class, FormattedValueEditor and NumericValueEditor read in setValue.
 */
package com.obrebex.ui.editor.numeric;

import com.obrebex.engine.AppContext;
import com.obrebex.engine.parameter.NullParameter;
import com.obrebex.engine.parameter.Parameter;
import com.obrebex.levels.Levels;
import com.obrebex.levels.VoiceState;
import com.obrebex.sequencer.automation.ModulationGroup;

public class CounterValueEditor extends Parameter {
    private ModulationGroup host;
    private VoiceState parameters;
    private boolean perTrack;
    private int slot;
    private boolean enabled;
    /**
     * It grows only through FormattedValueEditor constructions made while AppContext.debugEnabled
     * is on, and nothing in these editors resets it.
     */
    public static int counter = 0;

    public CounterValueEditor(AppContext engine, ModulationGroup host, VoiceState parameters, int index, boolean perTrack, int slot, boolean enabled) {
        super(engine, index);
        this.host = host;
        this.parameters = parameters;
        this.perTrack = perTrack;
        this.slot = slot;
        this.enabled = enabled;
    }

    public Parameter derive(Levels levels, int index, boolean perTrack, int slot, boolean enabled) {
        return new CounterValueEditor(engine, host, (VoiceState) levels, index, perTrack, slot, enabled);
    }

    public Parameter deriveSimple(Levels levels, boolean enabled) {
        // A disabled request yields a NullParameter instead of a tuned-flag editor.
        if (!enabled)
            return new NullParameter(engine);

        return new CounterValueEditor(engine, host, (VoiceState) levels, 1, true, 0, enabled);
    }

    public boolean isFixed() {
        if (!enabled)
            return false;

        // isEnabled2 on the host overrides every rule below, including index 1.
        if (host.isEnabled2())
            return false;

        if (index == 1)
            return true;

        if (perTrack) {
            // While tuning is on, a per-track value cell is fixed only at slot 0.
            if (parameters.isTuned()) {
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
            return new Boolean(parameters.isTuned());

        double d = 0.0;

        if (perTrack) {
            d = parameters.getStepOut(slot);

            // An unset zero shows blank only while the cell is fixed; every other value is
            // formatted by midiConfig.
            if (isFixed() && !parameters.isStepOutSet(slot) && d == 0)
                return "";
        }
        else {
            d = parameters.getOutValue(slot);

            if (isFixed() && !parameters.isOutValueSet(slot) && d == 0)
                return "";
        }

        return engine.data.midiConfig.formatValue(d);
    }



    public void setValue(Object value) {
        boolean DEV = counter != 0;

        if (index == 1) {
            parameters.setTuned(((Boolean) value).booleanValue());
            // A tuned change notifies the host with onChange, while value edits use applyAll.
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
            parameters.setStepOut(slot, x);
            parameters.setStepOutSet(slot, IS_SET);
            // Outside DEV mode a per-track edit stops after its own step.
            if (!DEV) {
                host.applyAll();
                return;
            }
        }

        // A global edit at the current position is divided by 12 and written to every step of a
        // row, e.g. 36 stores 3.0 in each, with no early exit in the loop.
        if (slot == engine.getPosition()) {
            x = x / 12.0;

            for (int i = 0; i < engine.data.tempo.cellsPerRow; i++) {
                parameters.setStepOut(i, x);
                parameters.setStepOutSet(i, IS_SET);
            }

            // In DEV mode the global output at slot also receives the divided value.
            if (DEV) {
                parameters.setOutValue(slot, x);
                parameters.setOutValueSet(slot, IS_SET);
            }
        }
        else {
            parameters.setOutValue(slot, x);
            parameters.setOutValueSet(slot, IS_SET);
        }

        host.applyAll();
    }

    public boolean isEditable() {
        // Disabled editors reject edits, even on the tuned row.
        if (!enabled)
            return false;

        if (index == 1)
            return true;

        // With isEnabled2 on, a value cell is editable whatever its set flag says.
        if (host.isEnabled2())
            return true;

        if (perTrack) {
            return parameters.isStepOutSet(slot);
        }
        else {
            if (slot == engine.getPosition())
                return true;

            return parameters.isOutValueSet(slot);
        }
    }
}
