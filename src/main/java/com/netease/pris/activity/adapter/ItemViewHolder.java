/*
 * Wraps a row view in a RecyclerView holder with no fields or behavior of its own.
 */
package com.netease.pris.activity.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class ItemViewHolder extends RecyclerView.ViewHolder {
    public ItemViewHolder(View v) {
        super(v);
    }
}
