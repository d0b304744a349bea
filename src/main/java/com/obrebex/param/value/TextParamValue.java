/*
 * Wraps one entry of a Levels source as an editable parameter whose value is a formatted
 * difference. It follows the same read-and-format path as NumericParamValue, using index12 as the
 * entry. It also owns the static flipped flag that NumericParamValue reads to choose between
 * amount and value.
 */
package com.obrebex.param.value;

import com.obrebex.engine.AppContext;
import com.obrebex.engine.parameter.NullParameter;
import com.obrebex.engine.parameter.Parameter;
import com.obrebex.levels.Levels;

public class TextParamValue extends Parameter {

	private Levels source;
	private boolean useFixed;
	private int index12;
	/**
	 * Shared by every instance of this class and by NumericParamValue; when true, fixed-mode reads
	 * use the value difference instead of the amount difference.
	 */
	public static boolean flipped = false;
	
	public TextParamValue(AppContext engine, Levels source, int index, boolean useFixed, int index12) {
		super(engine, index);
		this.source = source;
		this.useFixed = useFixed;
		this.index12 = index12;
	}

	@Override
	public Object getValue() {
		// The flag is copied once, so the branch below and the later update both work from the
		// value it had on entry.
		var modState = flipped;
        var val = 0.0;
        if (useFixed) {
            val = source.amountDifference(index12);
            if (modState) {
                val = source.valueDifference(index12);
            }
        }
        else {
            val = source.valueDifference(index12);
        }
        // The raw double goes through the engine's MIDI config, so the caller gets whatever type
        // formatValue returns.
        var format = engine.data.midiConfig.formatValue(val);
        if (AppContext.debugEnabled) {
            flipped = !modState;
        }
		return format;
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
	public Parameter derive(Levels source, int index, boolean useFixed, int index12, boolean flag) {
		return new TextParamValue(engine, source, index, useFixed, index12);
	}

	@Override
	public Parameter deriveSimple(Levels source, boolean useFixed) {
		return new NullParameter(engine);
	}
	
}
