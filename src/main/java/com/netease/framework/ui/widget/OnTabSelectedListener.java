/*
 * Receives a tab's index when TabStrip selects or re-clicks that tab.
 */
package com.netease.framework.ui.widget;

public interface OnTabSelectedListener {
    public void onTabSelected(int id);
}
