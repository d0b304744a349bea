/*
 * Shows one value from a Levels source as formatted text and never writes it back. Per-track
 * editors read rightAmount at slot unless the static enabled flag is on, in which case they read
 * rightValue, as global editors always do. setValue ignores its input, and deriveSimple yields a
 * NullParameter.
 */
package com.obrebex.ui.editor.flag;

import com.obrebex.engine.AppContext;
import com.obrebex.engine.parameter.NullParameter;
import com.obrebex.engine.parameter.Parameter;
import com.obrebex.levels.Levels;

public class BooleanEditor extends Parameter {

    private Levels source;
    private boolean perTrack;
    private int slot;
    /**
     * Shared by every BooleanEditor and also read by FlagEditor: while true, per-track reads
     * switch to rightValue and each new FlagEditor turns AppContext.debugEnabled on.
     */
    public static boolean enabled = false;

    public BooleanEditor(AppContext engine, Levels source, int index, boolean perTrack, int slot) {
        super(engine, index);

        this.source = source;
        this.perTrack = perTrack;
        this.slot = slot;
    }

    /**
     * Per-track editors read floor(slot) and global ones read lower(slot). The result is
     * formatted with the engine formatter.
     */
    public Object getValue() {
        double d = 0;
        if (perTrack) {
            d = source.rightAmount(slot);
            if (enabled)
                d = source.rightValue(slot);
        }
        else {
            d = source.rightValue(slot);
        }

        return engine.data.midiConfig.formatValue(d);
    }

    /**
     * enabled2 is ignored; the new editor keeps the engine and binds to the given levels.
     */
    public Parameter derive(Levels levels, int index, boolean perTrack, int slot, boolean enabled2) {
        return new BooleanEditor(engine, levels, index, perTrack, slot);
    }

    public Parameter deriveSimple(Levels levels, boolean enabled2) {
        return new NullParameter(engine);
    }

    public boolean isEditable() {
        return true;
    }

    /**
     * Input is discarded, so edits leave the source unchanged.
     */
    public void setValue(Object value) {
    }

    public boolean isFixed() {
        return false;
    }

}
