/*
 * Contract for anything that exposes four Levels sets, which the LevelSelector subclasses read.
 */
package com.obrebex.levels;

public interface LevelSource {

    Levels first();
    Levels second();
    Levels third();
    Levels fourth();
}
