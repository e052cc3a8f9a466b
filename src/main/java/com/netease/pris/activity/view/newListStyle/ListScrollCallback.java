package com.netease.pris.activity.view.newListStyle;

/**
 * Told when a SubRefreshableListView that may not refresh is pulled down at its top
 * (onPullDownAtTop, once per gesture), and asked to show the header title again (showHeaderTitle).
 */
public interface ListScrollCallback {
    void onPullDownAtTop();

    void showHeaderTitle();
}
