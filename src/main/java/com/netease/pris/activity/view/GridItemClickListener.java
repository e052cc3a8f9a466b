package com.netease.pris.activity.view;

import android.view.View;

/**
 * Told which cell of a grid-style row (GridViewItemLinearlayout, the styleview picture rows) was
 * clicked, giving the cell's position and view.
 */
public interface GridItemClickListener {
    void onItemClick(int pos, View view);
}
