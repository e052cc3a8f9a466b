/*
 * Caches one cartoon bottom-bar item's icon and label views for reuse by CartoonBottomBarAdapter.
 */
package com.netease.pris.activity;

import android.widget.ImageView;
import android.widget.TextView;

class CartoonBottomBarViewHolder {

    public ImageView icon;
    public TextView desc;
    final CartoonBottomBarAdapter owner;

    CartoonBottomBarViewHolder(CartoonBottomBarAdapter owner) {
        this.owner = owner;
    }

}
