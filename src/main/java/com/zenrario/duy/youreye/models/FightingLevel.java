/*
 * Pairs a fight's level with its cell count. The empty constructor plus getters and setters give
 * the bean form that reflective mappers need, and @Keep stops the shrinker from removing or
 * renaming the class.
 */
package com.zenrario.duy.youreye.models;

import android.support.annotation.Keep;

/**
 * Level of a fight and the grid size (cells per row) that goes with it.
 */
@Keep
public class FightingLevel {
    private int level;
    private int count;

    public FightingLevel() {

    }

    public FightingLevel(int level, int count) {
        this.level = level;
        this.count = count;
    }

    public int getCount() {
        return this.count;
    }

    public int getLevel() {
        return this.level;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
