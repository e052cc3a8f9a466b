/*
 * Plain holder for one special-topic row's image, title, content and row type.
 */
package com.netease.pris.activity.adapter;

import android.widget.TextView;

import com.netease.pris.activity.view.UrlImageView;

class FeedSpecialTopicHolder {
    UrlImageView image;
    TextView title;
    TextView content;
    int type;
}
