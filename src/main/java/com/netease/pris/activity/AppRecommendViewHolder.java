/*
 * Holds the cover image and three text views of one recommended-app row, plus the owning
 * AppRecommendActivity fixed at construction.
 */
package com.netease.pris.activity;

import android.widget.TextView;

import com.netease.pris.activity.view.UrlImageView;

public class AppRecommendViewHolder {

    final AppRecommendActivity activity;
    
    public UrlImageView cover;

    public TextView titleView;

    public TextView subtitleView;

    public TextView actionView;
    
    public AppRecommendViewHolder(AppRecommendActivity adactivity) {
        this.activity = adactivity;
    }
}
