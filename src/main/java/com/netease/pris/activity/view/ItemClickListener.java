package com.netease.pris.activity.view;

import android.view.View;

/**
 * Told which item of a subscription style layout was clicked.
 */
public interface ItemClickListener {
    void onItemClick(int position, View view);
}
