/*
 * Presents one slot of a VoiceState as an editable parameter, reading from its right side.
 * getValue picks rightAmount or rightValue at index10 and formats the number through the engine's
 * MIDI config. The choice depends on useFixed and on the static flag owned by
 * EnumParamValueFlipped. derive rebuilds the parameter over a new source and keeps the same
 * ModulationGroup.
 */
package com.obrebex.param.value.enumed;

import com.obrebex.engine.AppContext;
import com.obrebex.engine.parameter.NullParameter;
import com.obrebex.engine.parameter.Parameter;
import com.obrebex.levels.Levels;
import com.obrebex.levels.VoiceState;
import com.obrebex.sequencer.automation.ModulationGroup;

public class EnumParamValue extends Parameter {

	/**
	 * Kept only so that derive can hand it to the new instance.
	 */
	private ModulationGroup table;
	private VoiceState enumSource;
	private boolean useFixed;
	private int index10;
	private boolean flag;

	public EnumParamValue(AppContext engine,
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
	}

	public Parameter deriveSimple(Levels source, boolean flag) {
		return new NullParameter(engine);
	}

	public Parameter derive(Levels source, int index, boolean useFixed, int index10, boolean flag) {
		// The source must really be a VoiceState; any other Levels makes this cast throw
		// ClassCastException.
		return new EnumParamValue(engine, table, (VoiceState) source, index, useFixed, index10, flag);
	}

	@Override
	public boolean isFixed() {
		return false;
	}

	@Override
	public Object getValue() {
	    double val = 0;
		// In fixed mode rightAmount is read, and EnumParamValueFlipped.flipped switches it to
		// rightValue. Outside fixed mode rightValue is read directly.
		if (useFixed) {
		    val = enumSource.rightAmount(index10);
		    if (EnumParamValueFlipped.flipped) {
		        val = enumSource.rightValue(index10);
            }
		}
		else {
			val = enumSource.rightValue(index10);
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
