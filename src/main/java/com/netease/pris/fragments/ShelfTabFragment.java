package com.netease.pris.fragments;

/**
 * The shelf as a tab of the subscription groups (tab type 1): the same shelf, refreshed on
 * creation only when it is the current page.
 */
public class ShelfTabFragment extends ShelfFragment {
    private boolean autoRefresh;

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (autoRefresh) {
            autoRefresh = false;
            ShelfManager.postRefreshEvent();
        }
    }
}
