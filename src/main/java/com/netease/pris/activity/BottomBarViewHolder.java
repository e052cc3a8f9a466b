/*
 * Caches one bottom-bar item's icon and label views, stored as the item view's tag by
 * BottomBarAdapter.
 */
package com.netease.pris.activity;

import android.widget.ImageView;
import android.widget.TextView;

class BottomBarViewHolder {

    public ImageView icon;
    public TextView desc;
    final BottomBarAdapter owner;

    BottomBarViewHolder(BottomBarAdapter owner) {
        this.owner = owner;
    }

}
