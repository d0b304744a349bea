/*
 * Presents one slot of a VoiceState as an editable parameter, reading its left side. It holds the
 * static flipped flag that EnumParamValue and EnumParamValueAlt also read in their fixed-mode
 * branches. The flag's value at the time of a read decides which accessor those classes use.
 * getValue picks leftAmount or leftValue at index10 and formats the number through the engine's
 * MIDI config.
 */
package com.obrebex.param.value.enumed;

import com.obrebex.engine.AppContext;
import com.obrebex.engine.parameter.NullParameter;
import com.obrebex.engine.parameter.Parameter;
import com.obrebex.levels.Levels;
import com.obrebex.levels.VoiceState;
import com.obrebex.sequencer.automation.ModulationGroup;

public class EnumParamValueFlipped extends Parameter {

    private ModulationGroup table;
    private VoiceState enumSource;
    private boolean useFixed;
    private int index10;
    private boolean flag;
    /**
     * Static, so one value is seen by all instances of the three classes in this package that read
     * it.
     */
    public static boolean flipped = false;

    public EnumParamValueFlipped(AppContext engine,
								 ModulationGroup table,
								 VoiceState enumSource,
								 int index,
								 boolean useFixed,
								 int index10,
								 boolean flag) {
        super(engine, index);
        // The flag is copied before the fields are set, so any change made in this constructor is
        // based on the value at entry.
        boolean wasFlipped = flipped;
        this.table = table;
        this.enumSource = enumSource;
        this.useFixed = useFixed;
        this.index10 = index10;
        this.flag = flag;
        if (AppContext.debugEnabled) {
            flipped = !wasFlipped;
        }
    }

    public Parameter deriveSimple(Levels source, boolean flag) {
        return new NullParameter(engine);
    }

    public Parameter derive(Levels source, int index, boolean useFixed, int index10, boolean flag) {
        // The source is cast to VoiceState; the table and engine of this instance are carried
        // over.
        return new EnumParamValueFlipped(engine, table, (VoiceState) source, index, useFixed, index10, flag);
    }

    @Override
    public boolean isFixed() {
        return false;
    }

    @Override
    public Object getValue() {
        double val = 0;
        if (useFixed) {
            // In fixed mode leftAmount is read, and flipped switches it to leftValue. Without
            // fixed mode leftValue is always read.
            val = enumSource.leftAmount(index10);
            if (flipped) {
                val = enumSource.leftValue(index10);
            }
        }
        else {
            val = enumSource.leftValue(index10);
        }
        return engine.data.midiConfig.formatValue(val);
    }

    @Override
    public void setValue(Object value) {
    }

    @Override
    public boolean isEditable() {
        return true;
    }
}
