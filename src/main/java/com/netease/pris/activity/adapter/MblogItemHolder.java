/*
 * Holds the views of one post row, plus the Article last bound to it and its image cache id, so
 * binding and the content listener reach them without repeated lookups.
 */
package com.netease.pris.activity.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.pris.activity.view.InformationFlowAdView;
import com.netease.pris.activity.view.TextViewEx;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.data.Article;

class MblogItemHolder {

    final MblogListAdapter owner;


    UrlImageView coverIcon;
    
    UrlImageView profileIcon;

    int imageCacheId;

    TextView userName;
    
    TextView retweetLabel;

    TextView commentTime;

    TextViewEx contentView;

    TextView articleTitle;

    TextView secondContent;
    
    View divider;
    
    InformationFlowAdView adView;


    RelativeLayout container;
    
    /**
     * Set on each non-ad bind; the content listener compares against it to ignore callbacks for an
     * earlier post.
     */
    Article article;

    MblogItemHolder(final MblogListAdapter owner) {
        this.owner = owner;
    }
}
