/*
 * Caches the image, title and content views of a special-topic row for bindView.
 */
package com.netease.pris.activity.adapter;

import android.widget.TextView;

import com.netease.pris.activity.view.UrlImageView;

class SubsSourceSpecialTopicHolder {

    UrlImageView image;
    
    TextView title;
    
    TextView content;

    int imageMode;
}
