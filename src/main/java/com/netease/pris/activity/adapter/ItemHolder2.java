/*
 * Holds the cover image and title views of one item, plus the adapter that owns it.
 */
package com.netease.pris.activity.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ItemHolder2 {

    final ItemAdapter owner;

    ItemHolder2(ItemAdapter owner) {
        this.owner = owner;
    }

    ImageView cover;

    TextView title;
}
