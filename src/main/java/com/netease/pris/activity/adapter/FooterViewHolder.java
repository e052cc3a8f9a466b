/*
 * Holds the taste list's footer row and caches its bottom TextView, so TasteAdapter can attach the
 * shared click listener to it.
 */
package com.netease.pris.activity.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.netease.juvpris.R;

class FooterViewHolder extends RecyclerView.ViewHolder {
    final TextView footerText;

    public FooterViewHolder(final View itemView) {
        super(itemView);
        footerText = (TextView) itemView.findViewById(R.id.tv_bottom);
    }
}
