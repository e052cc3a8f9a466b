/*
 * Callback told the new position whenever a position changes.
 */
package com.netease.pris.fragments.widgets;

public interface PositionChangeListener {
    public void onPositionChanged(int pos);
}
