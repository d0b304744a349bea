/*
 * Picks a source's fourth level set by returning whatever its fourth() method yields.
 */
package com.obrebex.levels;

public class FourthSelector extends LevelSelector {

    @Override
    public Levels select(LevelSource src) {
        return src.fourth();
    }
}
