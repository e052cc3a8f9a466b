/*
 * Mutable holder for a single int index, which starts at zero.
 */
package com.netease.library.ui.readbook.model;

public class SelectionIndex {
    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
