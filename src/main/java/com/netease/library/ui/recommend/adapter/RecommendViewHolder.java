/*
 * Holds one recommended-book cell's cover, title and selection icon, found once from the inflated
 * item view, plus a reference to the adapter that created it.
 */
package com.netease.library.ui.recommend.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.image.ImageLoader;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.UrlImageView;

public class RecommendViewHolder extends RecyclerView.ViewHolder {
    final UrlImageView cover;
    final TextView title;
    final RecommendAdapter adapter;
    final ImageView selectedIcon;

    public RecommendViewHolder(RecommendAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        // The casts assume the item layout holds these ids with these view types; the cover's
        // loading properties are then set once per holder rather than on every bind.
        this.cover = (UrlImageView) itemView.findViewById(R.id.book_shelf_recommend_pop_adapter_iv);
        this.title = (TextView) itemView.findViewById(R.id.book_shelf_recommend_pop_adapter_tv);
        this.selectedIcon = (ImageView) itemView.findViewById(R.id.book_shelf_recommend_pop_adapter_selected);
        this.cover.setProperty(ImageLoader.withLocalFlag(2, true), -1, -1, 1, 0);
    }

}
