/*
 * Level cell that reports the program node's level minus the sound node's level for one channel,
 * formatted by the MIDI config; writes are ignored. When negated is set and
 * SimpleParameter.altMode is off, the aux levels are compared; otherwise the main values are
 * compared. derive builds a new cell for kind 2 and a NullParameter for kind 3, so fillParameters
 * only gets level cells for firstLevels.
 */
package com.obrebex.engine.parameter.track;

import com.obrebex.engine.AppContext;
import com.obrebex.engine.parameter.NullParameter;
import com.obrebex.engine.parameter.Parameter;

public class LevelParameter extends Parameter {

    private boolean negated;
    private int channel;

    public LevelParameter(AppContext engine, int index, boolean negated, int channel) {
        super(engine, index);
        this.negated = negated;
        this.channel = channel;
    }

    public Object getValue() {
        boolean altMode = SimpleParameter.altMode;
        double d = 0.0;
        double level;

        if (negated) {
            // Example: sound aux 0.25 and program aux 0.75 give a level of 0.5 before formatting.
            d = -1.0 * engine.data.effects.engineStore.getSoundNode().first().leftAux(channel);
            level = d + engine.data.effects.engineStore.getProgramNode().first().leftAux(channel);

            if (!altMode) {
                return engine.data.midiConfig.formatValue(level);
            }

            AppContext.debugEnabled = !AppContext.debugEnabled;
        }

        d = -1.0 * engine.data.effects.engineStore.getSoundNode().first().leftValue(channel);
        level = d + engine.data.effects.engineStore.getProgramNode().first().leftValue(channel);
        return engine.data.midiConfig.formatValue(level);
    }

    /**
     * The arguments take new roles: kind becomes the new cell's index, the flag passed in the
     * negate position becomes negated, and the column number becomes the channel. Values are read
     * from the engine store rather than from levels.
     */
    public Parameter derive(com.obrebex.levels.Levels levels, int kind, boolean negate, int channel, boolean skip) {
        if (kind == 3) {
            return new NullParameter(engine);
        }
        return new LevelParameter(engine, kind, negate, channel);
    }

    public Parameter deriveSimple(com.obrebex.levels.Levels levels, boolean skip) {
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
