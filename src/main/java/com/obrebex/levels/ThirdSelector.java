/*
 * Picks a source's third level set by returning whatever its third() method yields.
 */
package com.obrebex.levels;

public class ThirdSelector extends LevelSelector {

    @Override
    public Levels select(LevelSource src) {
        return src.third();
    }
}
