/*
 * Callback an adapter calls with the tapped item view and its adapter position.
 */
package com.netease.library.ui.readbook.adapter;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
