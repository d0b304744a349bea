/*
 * Base type for one cell in a ParameterSet: each subclass keeps an AppContext and an index, makes
 * new cells for given levels through derive or deriveSimple, and exposes its value and its fixed
 * and editable state to the set's per-slot accessors.
 */
package com.obrebex.engine.parameter;

import com.obrebex.engine.AppContext;

public abstract class Parameter {

    public static final int KIND_NONE = 0;
    public static final int KIND_VALUE = 1;
    public static final int KIND_LIST = 2;
    public static final int KIND_SWITCH = 3;
    protected AppContext engine;
    protected int index;

    public Parameter(AppContext engine, int index) {
        this.engine = engine;
        this.index = index;
    }

    public abstract Parameter derive(com.obrebex.levels.Levels levels, int kind, boolean isFirst, int index, boolean skip);

    public abstract Parameter deriveSimple(com.obrebex.levels.Levels levels, boolean skip);

    public abstract boolean isFixed();

    public abstract Object getValue();

    public abstract void setValue(Object value);

    public int getIndex() {
        return index;
    }

    public abstract boolean isEditable();

    public static boolean stopFlag = false;
}
