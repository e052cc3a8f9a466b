/*
 * Caches the image, title and content views of one special-topic row for NewsListAdapter.
 */
package com.netease.pris.activity.adapter;

import android.widget.TextView;

import com.netease.pris.activity.view.UrlImageView;

class SpecialTopicHolder {
    int position;
    UrlImageView image;
    TextView title;
    TextView content;
}
