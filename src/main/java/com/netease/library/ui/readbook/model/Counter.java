/*
 * Mutable holder for a single int count, starting at zero.
 */
package com.netease.library.ui.readbook.model;

public class Counter {
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
