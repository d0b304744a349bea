/*
 * Strategy base: each subclass picks one Levels set out of a LevelSource for the aggregating
 * Levels classes.
 */
package com.obrebex.levels;

public abstract class LevelSelector {

    public abstract Levels select(LevelSource src);
}
