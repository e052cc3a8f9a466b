/*
 * Caches one plugin row's icon, name and status views, so PluginAdapter looks each up only once.
 */
package com.netease.pris.activity;

import android.widget.ImageView;
import android.widget.TextView;

class PluginViewHolder {
    final PluginAdapter adapter;
    ImageView coverView;

    TextView nameView;

    TextView installedView;

    PluginViewHolder(PluginAdapter adapter) {
        this.adapter = adapter;
    }
}
