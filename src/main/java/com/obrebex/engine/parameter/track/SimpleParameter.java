/*
 * Cell bound to one slot of a Levels source that formats its reading through the MIDI config and
 * drops writes. It reads like MappedParameter but reports itself editable. It also owns altMode,
 * the shared switch that makes scaled cells of both classes read leftValue instead of leftAmount.
 */
package com.obrebex.engine.parameter.track;

import com.obrebex.engine.AppContext;
import com.obrebex.engine.parameter.NullParameter;
import com.obrebex.engine.parameter.Parameter;

public class SimpleParameter extends Parameter {

    private com.obrebex.levels.Levels source;
    private boolean scaled;
    private int slot;
    /**
     * Static, so changing it changes the reading of every scaled SimpleParameter and
     * MappedParameter at once; LevelParameter also checks it.
     */
    public static boolean altMode = false;

    public SimpleParameter(AppContext engine, com.obrebex.levels.Levels source, int index, boolean scaled, int slot) {
        super(engine, index);
        this.source = source;
        this.scaled = scaled;
        this.slot = slot;
    }

    public Object getValue() {
        double d = 0.0;
        double level;

        if (scaled) {
            level = source.leftAmount(slot);
            if (altMode) {
                level = source.leftValue(slot);
            }
        } else {
            level = source.leftValue(slot);
        }

        return engine.data.midiConfig.formatValue(level);
    }

    /**
     * fillParameters' isFirst flag arrives as scaled, so its per-column cells read amounts while
     * its trailing position cells and per-month cells read values.
     */
    public Parameter derive(com.obrebex.levels.Levels level, int index, boolean scaled, int slot, boolean skip) {
        return new SimpleParameter(engine, level, index, scaled, slot);
    }

    public Parameter deriveSimple(com.obrebex.levels.Levels level, boolean skip) {
        return new NullParameter(engine);
    }

    public boolean isFixed() {
        return false;
    }

    public void setValue(Object value) {
    }

    public boolean isEditable() {
        return true;
    }

}
