/*
 * Shows one formatted value from a Levels source, reading it the same way BooleanEditor does and
 * sharing that class's static enabled flag. Per-track editors read rightAmount at slot, or
 * rightValue while BooleanEditor.enabled is on; global editors read rightValue. Input to setValue
 * is discarded, and deriveSimple yields a NullParameter.
 */
package com.obrebex.ui.editor.flag;

import com.obrebex.engine.AppContext;
import com.obrebex.engine.parameter.NullParameter;
import com.obrebex.engine.parameter.Parameter;
import com.obrebex.levels.Levels;

public class FlagEditor extends Parameter {

    Levels source;
    private boolean perTrack;
    private int slot;

    public FlagEditor(AppContext engine, Levels source, int index, boolean perTrack, int slot) {
        super(engine, index);

        this.engine = engine;
        this.source = source;
        this.perTrack = perTrack;
        this.slot = slot;

        // This only ever sets debugEnabled, never clears it, so later VolumeValueEditor and
        // FormattedValueEditor constructions raise their counters.
        if (BooleanEditor.enabled)
            AppContext.debugEnabled = true;
    }

    /**
     * enabled is ignored, because this editor has no enabled state.
     */
    public Parameter derive(Levels levels, int index, boolean perTrack, int slot, boolean enabled) {
        return new FlagEditor(engine, levels, index, perTrack, slot);
    }

    public Parameter deriveSimple(Levels levels, boolean enabled) {
        return new NullParameter(engine);
    }

    @Override
    public boolean isFixed() {
        return false;
    }

    /**
     * Per-track editors read floor(slot). Global ones read lower(slot). The result is passed
     * through the engine formatter.
     */
    public Object getValue() {
        double d = 0;
        if (perTrack) {
            d = source.rightAmount(slot);
            // Same switch as in BooleanEditor, so toggling BooleanEditor.enabled changes what both
            // classes show.
            if (BooleanEditor.enabled)
                d = source.rightValue(slot);
        }
        else {
            d = source.rightValue(slot);
        }

        return engine.data.midiConfig.formatValue(d);
    }

    public void setValue(Object value) {
    }

    public boolean isEditable() {
        return true;
    }
}
