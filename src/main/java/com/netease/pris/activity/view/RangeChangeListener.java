/*
 * Callback interface told each time the range changes, with its new min and max.
 */
package com.netease.pris.activity.view;

public interface RangeChangeListener {
    public void onRangeChanged(int min, int max);
}
