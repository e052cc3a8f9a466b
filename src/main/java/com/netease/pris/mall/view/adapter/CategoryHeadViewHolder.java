/*
 * Holds one category header cell and caches its cover view. A tap anywhere on the item becomes an
 * onItemChanged call with the category last bound by CategoryHeadAdapter.
 */
package com.netease.pris.mall.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.netease.juvpris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.fragments.widgets.ItemChangeListener;

public class CategoryHeadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Set by the adapter on each bind; while null, taps do nothing.
     */
    ItemChangeListener listener;
    SubCenterCategory category;
    UrlImageView cover;
    CategoryHeadViewHolder(View itemView) {
        super(itemView);
        cover = (UrlImageView) itemView.findViewById(R.id.iv_cover);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemChanged(category);
        }
    }
}
