/*
 * Callback interface given a single vertical position value on each change.
 */
package com.netease.pris.activity.view;

public interface PositionListener {
    public void onPositionChanged(int y);
}
