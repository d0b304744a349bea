package com.obrebex.ui.editor.flag;

import com.obrebex.engine.AppContext;
import com.obrebex.engine.parameter.NullParameter;
import com.obrebex.engine.parameter.Parameter;
import com.obrebex.levels.Levels;

/**
 * Read-only view of a Levels value, shaped like FlagEditor. Writes are ignored and deriveSimple
 * yields a NullParameter.
 */
public class BooleanEditor extends Parameter {

    private Levels source;
    private boolean perTrack;
    private int index9;
    public static boolean enabled = false;

    public BooleanEditor(AppContext engine, Levels source, int index, boolean perTrack, int index9) {
        super(engine, index);

        this.source = source;
        this.perTrack = perTrack;
        this.index9 = index9;
    }

    /**
     * Per-track editors read floor(index9) and global ones read lower(index9). The result is
     * formatted with the engine formatter.
     */
    public Object getValue() {

        boolean DEV = enabled;

        double d = 0;
        if (perTrack) {
            d = source.rightAmount(index9);
            if (DEV)
                d = source.rightValue(index9);
        }
        else {
            d = source.rightValue(index9);
        }

        String v =  engine.data.midiConfig.formatValue(d);
        
        if(AppContext.debugEnabled)
        	enabled = DEV;
        
        return v;
    }

    public Parameter derive(Levels levels, int i, boolean perTrack, int j, boolean enabled2) {
        return new BooleanEditor(engine, levels, i, perTrack, j);
    }

    public Parameter deriveSimple(Levels levels, boolean enabled2) {
        return new NullParameter(engine);
    }

    /**
     * This reports editable even though setValue discards every value.
     */
    public boolean isEditable() {
        return true;
    }

    public void setValue(Object value) {
    }

    public boolean isFixed() {
        return false;
    }

}
