package com.netease.pris.activity.view;

import android.view.View;

/**
 * Notified when a view is shown, hidden or changes active state.
 */
public interface ViewActionListener {
    public void onViewShown(View view);

    public void onViewStateChanged(View view, boolean active);

    public void onViewHidden(View view);
}
