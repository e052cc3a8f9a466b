/*
 * Keeps one process-wide page state (a name, an index and an array of rectangles) behind static
 * accessors. getInstance returns null until setInstance is called, and the regions array is stored
 * exactly as passed.
 */
package com.netease.pris.activity;

import android.graphics.RectF;

class SharedPageState {
    public final String name;
    public final int index;
    public final RectF[] regions;

    private static SharedPageState instance = null;

    SharedPageState(String name, int index, RectF[] regions) {
        this.name = name;
        this.index = index;
        this.regions = regions;
    }

    public static SharedPageState getInstance() {
        return instance;
    }

    public static void setInstance(SharedPageState instance) {
        SharedPageState.instance = instance;
    }

}
