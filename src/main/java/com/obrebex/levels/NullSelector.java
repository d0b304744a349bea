/*
 * Selector that yields no level set at all: select returns null for any source.
 */
package com.obrebex.levels;

public class NullSelector extends LevelSelector {

    @Override
    public Levels select(LevelSource src) {
        return null;
    }
    
}
