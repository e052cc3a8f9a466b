package com.netease.pris.activity.view.newListStyle;

import android.view.View;

/**
 * Told how the pull-down header of a SubRefreshableListView stands: pulled (and whether letting go
 * now refreshes), refreshing, and done.
 */
public interface ListUpdateListener {
    void onPullStateChanged(View view, boolean releaseToClose);

    void onViewUpdating(View view);

    void onViewUpdateFinish(View view);
}
