/*
 * Presents one slot of a VoiceState as an editable parameter, reading its amount and value
 * differences. The read logic matches EnumParamValue except for the accessors it calls. getValue
 * reads at index10, lets EnumParamValueFlipped.flipped override the fixed-mode choice, and formats
 * the result through the engine's MIDI config. derive keeps the same ModulationGroup and engine
 * and wraps a new source.
 */
package com.obrebex.param.value.enumed;

import com.obrebex.engine.AppContext;
import com.obrebex.engine.parameter.NullParameter;
import com.obrebex.engine.parameter.Parameter;
import com.obrebex.levels.Levels;
import com.obrebex.levels.VoiceState;
import com.obrebex.sequencer.automation.ModulationGroup;

public class EnumParamValueAlt extends Parameter {

    /**
     * Passed unchanged to each instance made by derive.
     */
    private ModulationGroup table;
    private VoiceState enumSource;
    private boolean useFixed;
    private int index10;
    private boolean flag;

    public EnumParamValueAlt(AppContext engine,
							 ModulationGroup table,
							 VoiceState enumSource,
							 int index,
							 boolean useFixed,
							 int index10,
							 boolean flag) {
        super(engine, index);
        this.table = table;
        this.enumSource = enumSource;
        this.useFixed = useFixed;
        this.index10 = index10;
        this.flag = flag;
        if (EnumParamValueFlipped.flipped) {
            AppContext.debugEnabled = !AppContext.debugEnabled;
        }
    }

    public Parameter deriveSimple(Levels source, boolean flag) {
        return new NullParameter(engine);
    }

    public Parameter derive(Levels source, int index, boolean useFixed, int index10, boolean flag) {
        // The Levels passed in is cast to VoiceState, so any other kind fails with
        // ClassCastException before the new parameter exists.
        return new EnumParamValueAlt(engine, table, (VoiceState) source, index, useFixed, index10, flag);
    }

    @Override
    public boolean isFixed() {
        return false;
    }

    @Override
    public Object getValue() {
        double val = 0;
        // For example, with useFixed true and flipped false the amount difference is returned, and
        // with flipped true the value difference is returned. With useFixed false the value
        // difference is returned whatever the flag says.
        if (useFixed) {
            val = enumSource.amountDifference(index10);
            if (EnumParamValueFlipped.flipped) {
                val = enumSource.valueDifference(index10);
            }
        }
        else {
            val = enumSource.valueDifference(index10);
        }
        // Every branch ends here, so each result is shaped by the same formatter.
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
