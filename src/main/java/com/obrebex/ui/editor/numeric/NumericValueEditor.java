/*
 * Keeps a cell's level value and its set flag side by side, so an untouched zero can show blank.
 * Parsing uses Double.parseDouble and display uses Double.toString, not the engine's formatter.
 * Index 1 changes notify the host with onChange, and value edits use applyAll. A per-track edit
 * always writes only its own step, while a global edit at the engine's position fans out to the
 * whole row, with CounterValueEditor.counter deciding whether the global level is written as well.
 */
package com.obrebex.ui.editor.numeric;

import com.obrebex.engine.AppContext;
import com.obrebex.engine.parameter.Parameter;
import com.obrebex.levels.Levels;
import com.obrebex.levels.VoiceState;
import com.obrebex.sequencer.automation.ModulationGroup;

/**
 * Edits one slot of a VoiceState through a ModulationGroup. Index 1 is the on/off row for the
 * whole state. Other indices edit the value at slot, either per track or global.
 */
public class NumericValueEditor extends Parameter {

    private ModulationGroup host;
    private VoiceState parameters;
    private boolean perTrack;
    private int slot;
    private boolean enabled;

    public NumericValueEditor(AppContext engine, ModulationGroup host, VoiceState parameters, int index, boolean perTrack, int slot, boolean enabled) {
        super(engine, index);
        this.host = host;
        this.parameters = parameters;
        this.perTrack = perTrack;
        this.slot = slot;
        this.enabled = enabled;
    }

    public Parameter derive(Levels doc, int index, boolean perTrack, int slot, boolean enabled) {
        return new NumericValueEditor(engine, host, (VoiceState) doc, index, perTrack, slot, enabled);
    }

    public Parameter deriveSimple(Levels doc, boolean enabled) {
        return new NumericValueEditor(engine, host, (VoiceState) doc, 1, true, 0, enabled);
    }

    public boolean isFixed() {
        if (!enabled)
            return false;

        if (index == 1)
            return true;

        // perTrack and isEnabled are tested together, so a per-track cell with the state disabled
        // falls to the else and is fixed, as is any global cell.
        if (perTrack && parameters.isEnabled()) {
            if (slot == 0)
                return true;
        }
        else {
            return true;
        }

        return false;
    }

    public Object getValue() {
        if (index == 1)
            return new Boolean(parameters.isEnabled());

        double d = 0.0;
        if (perTrack) {
            d = parameters.getStepLevel(slot);
            // An unset zero shows blank only while the cell is fixed; a set zero shows as 0.0.
            if (isFixed() && !parameters.isStepLevelSet(slot) && d == 0.0)
                return "";
        }
        else {
            d = parameters.getLevel(slot);
            if (isFixed() && !parameters.isLevelSet(slot) && d == 0.0)
                return "";
        }

        return Double.toString(d);
    }

    public void setValue(Object value) {

        // DEV only affects the global branch below, because per-track edits return before reaching
        // it.
        boolean DEV = CounterValueEditor.counter != 0;

        if (index == 1) {
            parameters.setEnabled(((Boolean) value).booleanValue());
            host.onChange();

            return;
        }

        double x = 0.0;
        String status = value.toString().trim();

        // Blank input stays 0. Unparseable text drops the edit with no store and no host call.
        if (!status.equals("")) {
            try {
                x = Double.parseDouble(status);
            } catch (Exception e) {
                return;
            }
        }

        // The untrimmed value is tested, so text of only spaces stores 0 as set.
        boolean IS_SET = !value.equals("");

        // Per-track edits always stop here, whatever DEV is.
        if (perTrack) {
            parameters.setStepLevel(slot, x);
            parameters.setStepLevelSet(slot, IS_SET);

            host.applyAll();
            return;
        }

        // A global edit at the current position is divided by 12 and written to every step of a
        // row, e.g. 12 stores 1.0 in each.
        if (slot == engine.getPosition()) {
            x = x / 12.0;

            for (int i = 0; i < engine.data.tempo.cellsPerRow; i++) {
                parameters.setStepLevel(i, x);
                parameters.setStepLevelSet(i, IS_SET);
            }

            // In DEV mode the global level at slot also receives the divided value.
            if (DEV) {
                parameters.setLevel(slot, x);
                parameters.setLevelSet(slot, IS_SET);
            }
        }
        else {
            parameters.setLevel(slot, x);
            parameters.setLevelSet(slot, IS_SET);
        }

        host.applyAll();
    }

    public boolean isEditable() {
        if (index == 1)
            return true;

        if (perTrack) {
            return parameters.isStepLevelSet(slot);
        }
        else {
            // The global cell at the engine's position stays editable even when unset, since
            // writing it fills the row.
            if (slot == engine.getPosition())
                return true;

            return parameters.isLevelSet(slot);
        }
    }
}
