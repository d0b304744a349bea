/*
 * Placeholder cell with index 0 that reports an empty string as its value, ignores writes, and
 * answers both derive calls with another placeholder, so it can fill slots in a ParameterSet
 * without reading any levels.
 */
package com.obrebex.engine.parameter;

import com.obrebex.engine.AppContext;

public class NullParameter extends Parameter {

    public NullParameter(AppContext engine) {
        super(engine, 0);
    }

    public Parameter derive(com.obrebex.levels.Levels levels, int kind, boolean isFirst, int index, boolean skip) {
        return new NullParameter(engine);
    }

    public Parameter deriveSimple(com.obrebex.levels.Levels levels, boolean skip) {
        return new NullParameter(engine);
    }

    public boolean isFixed() {
        return false;
    }

    public Object getValue() {
        return "";
    }

    public void setValue(Object value) {
    }

    public boolean isEditable() {
        return true;
    }

}
