/*
 * Callback for a tap on a recommended-book cell, given the cell view and its layout position.
 */
package com.netease.library.ui.recommend.adapter;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int postion);
}
