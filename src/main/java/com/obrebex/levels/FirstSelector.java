/*
 * Picks the first of a source's four level sets by returning whatever its first() method yields.
 */
package com.obrebex.levels;

public class FirstSelector extends LevelSelector {

    @Override
    public Levels select(LevelSource src) {
        return src.first();
    }
}
