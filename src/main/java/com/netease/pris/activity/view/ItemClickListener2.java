package com.netease.pris.activity.view;

import android.view.View;

/**
 * Callback for a clicked item, giving its position and view.
 */
public interface ItemClickListener2 {
    void onItemClick(int pos, View view);
}
