/*
 * Caches a share cell's icon and label views so ShareItemAdapter can refill recycled cells without
 * repeated lookups.
 */
package com.netease.pris.activity.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * @see ShareItemAdapter
 */
class ShareItemHolder {
    ImageView icon;
    TextView label;
    final ShareItemAdapter adapter;

    ShareItemHolder(ShareItemAdapter adapter) {
        this.adapter = adapter;
    }
}
