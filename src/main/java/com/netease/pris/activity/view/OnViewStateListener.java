/*
 * Callback that is told whether a given view is currently on screen.
 */
package com.netease.pris.activity.view;

import android.view.View;

public interface OnViewStateListener {
    public void onViewStateChanged(View view, boolean isOnScreen);
}
