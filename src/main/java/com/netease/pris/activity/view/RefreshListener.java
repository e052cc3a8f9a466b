package com.netease.pris.activity.view;

/**
 * Told how the pull-down head of the home book list moves: past the refresh threshold or back,
 * refreshing, and collapsing.
 */
public interface RefreshListener {
    void onReadyChanged(HomeBookRefreshableHeadView view, boolean ready);

    void onRefresh(HomeBookRefreshableHeadView view);

    void onCollapse(HomeBookRefreshableHeadView view);
}
