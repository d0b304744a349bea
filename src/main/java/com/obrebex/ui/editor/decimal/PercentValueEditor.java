/*
 * Binds one cell of a VoiceState's out-rate data to an editor, parsing and formatting text through
 * the shared engine.data.midiConfig. Index 1 toggles the snapped flag. Other indices edit the step
 * out rate at slot when perTrack is set, or the out rate otherwise, and each value is paired with
 * a set flag. While the host's isEnabled2 is on, no cell is fixed and every cell is editable. Each
 * construction made while VolumeValueEditor.counter is nonzero flips the global
 * AppContext.debugEnabled, and that flag in turn decides whether later VolumeValueEditor
 * constructions raise the counter.
 */
package com.obrebex.ui.editor.decimal;

import com.obrebex.engine.AppContext;
import com.obrebex.engine.parameter.NullParameter;
import com.obrebex.engine.parameter.Parameter;
import com.obrebex.levels.Levels;
import com.obrebex.levels.VoiceState;
import com.obrebex.sequencer.automation.ModulationGroup;

public class PercentValueEditor extends Parameter {

    private ModulationGroup host;
    private VoiceState parameters;
    private boolean perTrack;
    private int slot;
    private boolean enabled;

    public PercentValueEditor(AppContext engine, ModulationGroup host, VoiceState parameters, int index, boolean perTrack, int slot, boolean enabled) {
        super(engine, index);
        this.host = host;
        this.parameters = parameters;
        this.perTrack = perTrack;
        this.slot = slot;
        this.enabled = enabled;

        // This flips rather than sets, so two editors built in a row leave debugEnabled as it was.
        if (VolumeValueEditor.counter != 0)
            AppContext.debugEnabled = !AppContext.debugEnabled;
    }

    public Parameter derive(Levels doc, int index, boolean perTrack, int slot, boolean enabled) {
        return new PercentValueEditor(engine, host, (VoiceState) doc, index, perTrack, slot, enabled);
    }

    /**
     * This binds the new editor to the VoiceState passed as doc. A disabled request
     * yields a NullParameter.
     */
    public Parameter deriveSimple(Levels doc, boolean enabled) {
        if (!enabled)
            return new NullParameter(engine);

        // An enabled request yields the snapped-flag editor: index 1, per track, slot 0.
        return new PercentValueEditor(engine, host, (VoiceState) doc, 1, true, 0, enabled);
    }

    public boolean isFixed() {
        if (!enabled)
            return false;
        
        // isEnabled2 on the host overrides every rule below, including the index 1 row.
        if (host.isEnabled2())
            return false;

        if (index == 1)
            return true;

        if (perTrack) {
            // While snapping is on, a per-track value cell is fixed only at slot 0.
            if (parameters.isSnapped()) {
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
            return new Boolean(parameters.isSnapped());

        double d = 0.0;
        if (perTrack) {
            d = parameters.getStepOutRate(slot);
            // An unset zero shows blank only while the cell is fixed. Every other value goes
            // through midiConfig.formatValue.
            if (isFixed() && !parameters.isStepOutRateSet(slot) && d == 0.0)
                return "";
        }
        else {
            d = parameters.getOutRate(slot);
            if (isFixed() && !parameters.isOutRateSet(slot) && d == 0.0)
                return "";
        }

        return engine.data.midiConfig.formatValue(d);
    }

    public void setValue(Object value) {

        boolean DEV = VolumeValueEditor.counter != 0;

        if (index == 1) {
            parameters.setSnapped(((Boolean) value).booleanValue());
            // A snapped change notifies the host with onChange, while value edits use applyAll.
            host.onChange();
            return;
        }

        double x = 0.0;
        String status = value.toString().trim();

        if (!status.equals("")) {
            try {
                // Blank input stays 0. A parse failure drops the edit with no store and no host
                // call.
                x = engine.data.midiConfig.parseValue(status);
            } catch (Exception e) {
                return;
            }
        }

        // The untrimmed value is tested here, so text of only spaces stores 0 marked as set.
        boolean IS_SET = !value.equals("");

        if (perTrack) {
            parameters.setStepOutRate(slot, x);
            parameters.setStepOutRateSet(slot, IS_SET);

            // Outside DEV mode a per-track edit stops after its own step.
            if (!DEV) {
                host.applyAll();
                return;
            }
        }

        if (slot == engine.getPosition()) {
            // A global edit at the current position is divided by 12 and copied to every step of a
            // row, e.g. 6 stores 0.5 in each.
            x = x / 12.0;

            for (int i = 0; i < engine.data.tempo.cellsPerRow; i++) {
                parameters.setStepOutRate(i, x);
                parameters.setStepOutRateSet(i, IS_SET);

                // In DEV mode the loop writes step 0 only and returns without notifying the host.
                if (DEV)
                    return;
            }

            if (DEV) {
                parameters.setOutRate(slot, x);
                parameters.setOutRateSet(slot, IS_SET);
            }
        }
        else {
            parameters.setOutRate(slot, x);
            parameters.setOutRateSet(slot, IS_SET);
        }

        host.applyAll();
    }


    public boolean isEditable() {
        if (index == 1)
            return true;

        // With isEnabled2 on, a cell is editable even when its set flag is clear.
        if (host.isEnabled2())
            return true;

        if (perTrack) {
            return parameters.isStepOutRateSet(slot);
        }
        else {
            // The global cell at the engine's position is always editable, since writing it fills
            // the whole row.
            if (slot == engine.getPosition())
                return true;

            return parameters.isOutRateSet(slot);
        }
    }
}
