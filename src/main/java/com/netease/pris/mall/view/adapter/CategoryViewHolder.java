/*
 * RecyclerView holder for one category card. It looks up the cover, title and description views
 * once, and registers itself as the click listener of the whole item. SubCategoryAdapter.bindItem
 * fills in callback and category, and a click forwards the bound category to the callback.
 */
package com.netease.pris.mall.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.fragments.widgets.ItemChangeListener;

public class CategoryViewHolder extends RecyclerView.ViewHolder implements
        View.OnClickListener {

    UrlImageView cover;

    ItemChangeListener callback;

    TextView titleView;

    TextView descView;

    SubCenterCategory category;

    CategoryViewHolder(View itemView) {
        super(itemView);
        cover = (UrlImageView)itemView.findViewById(R.id.iv_cover);
        titleView = (TextView)itemView.findViewById(R.id.tv_title);
        descView = (TextView)itemView.findViewById(R.id.tv_desc);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no callback set, a tap does nothing.
        if (null != callback) {
            callback.onItemChanged(category);
        }
    }
}
