/*
 * Holds a child taste-node row and caches its name TextView, so TasteAdapter can set its text,
 * selection and click handling.
 */
package com.netease.pris.activity.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.netease.juvpris.R;

class ChildViewHolder extends RecyclerView.ViewHolder {
    final TextView nameView;

    public ChildViewHolder(final View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
    }
}
