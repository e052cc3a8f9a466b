package com.netease.pris.activity.view;

/**
 * A list whose pull-down header drives its refresh state.
 */
public interface HeadTracker {
    void setState(int state);

    void onRefreshStarted();
}
