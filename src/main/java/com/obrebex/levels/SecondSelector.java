/*
 * Picks a source's second level set by returning whatever its second() method yields.
 */
package com.obrebex.levels;

public class SecondSelector extends LevelSelector {

    @Override
    public Levels select(LevelSource src) {
        return src.second();
    }
}
