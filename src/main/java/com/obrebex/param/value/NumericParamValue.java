/*
 * Shows one entry of a Levels source as an editable, formatted parameter. getValue reads either
 * the amount difference or the value difference at index11, then passes the number through the
 * engine's MIDI config formatter. derive builds the same kind of parameter over another source.
 * deriveSimple yields a NullParameter instead.
 */
package com.obrebex.param.value;

import com.obrebex.engine.AppContext;
import com.obrebex.engine.parameter.NullParameter;
import com.obrebex.engine.parameter.Parameter;
import com.obrebex.levels.Levels;

public class NumericParamValue extends Parameter {

	/**
	 * Source of the differences; derive swaps it for the caller's source and keeps the engine.
	 */
	Levels source;
	private boolean useFixed;
	private int index11;

	public NumericParamValue(AppContext engine, Levels source, int index, boolean useFixed, int index11) {
		super(engine, index);
		this.engine = engine;
		this.source = source;
		this.useFixed = useFixed;
		this.index11 = index11;
		if (TextParamValue.flipped) {
			AppContext.debugEnabled = !AppContext.debugEnabled;
		}
	}

	@Override
	public Object getValue() {
		// With useFixed set, the amount difference is read unless TextParamValue.flipped is true,
		// in which case the value difference replaces it. Without useFixed the value difference is
		// read whatever the flag says.
		double val = 0.0;
		if (useFixed) {
            val = source.amountDifference(index11);
            if (TextParamValue.flipped) {
                val = source.valueDifference(index11);
            }
		}
		else {
			val = source.valueDifference(index11);
		}
		return engine.data.midiConfig.formatValue(val);
	}

	@Override
	public void setValue(Object value) {

	}

	@Override
	public boolean isFixed() {
		return false;
	}

	@Override
	public boolean isEditable() {
		return true;
	}

	@Override
	public Parameter derive(Levels source, int index, boolean useFixed, int index11, boolean flag) {
		return new NumericParamValue(engine, source, index, useFixed, index11);
	}

	@Override
	public Parameter deriveSimple(Levels source, boolean useFixed) {
		return new NullParameter(engine);
	}

}
