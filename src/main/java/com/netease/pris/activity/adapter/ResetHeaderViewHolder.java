/*
 * Wraps the reset header row, which TasteAdapter makes clickable as a whole.
 */
package com.netease.pris.activity.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class ResetHeaderViewHolder extends RecyclerView.ViewHolder {

    public ResetHeaderViewHolder(View itemView) {
        super(itemView);
    }
}
