/*
 * Caches a row's views; cover rows fill icon, description and author, plain rows icon and
 * rightIcon.
 */
package com.netease.pris.mall.view.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
    final SearchSuggestAdapter outer;

    ViewHolder(SearchSuggestAdapter adapter) {
        this.outer = adapter;
    }

    ImageView icon;
    TextView text;
    TextView description;
    TextView author;
    ImageView rightIcon;
}
