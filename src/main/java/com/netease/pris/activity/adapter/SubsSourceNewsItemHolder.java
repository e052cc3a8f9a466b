/*
 * Holds the views of one regular news or ad row. SubsSourceNewsListAdapter.newView looks them up
 * once, and bindView reuses them whenever the row is recycled.
 */
package com.netease.pris.activity.adapter;

import android.view.View;
import android.widget.TextView;

import com.netease.pris.activity.view.InformationFlowAdView;
import com.netease.pris.activity.view.UrlImageView;

class SubsSourceNewsItemHolder {
    UrlImageView image;
    
    TextView title;
    
    View normalItem;
    
    TextView specialTitle;
    
    View multiIcons;
    
    InformationFlowAdView adView;

    View newsItem;
    
    /**
     * Three slots for the multi-image strip, filled in URL order by bindView.
     */
    UrlImageView[] multiImages = new UrlImageView[3];
    
    View commentLeft;
    
    TextView time;
    
    TextView commentCount;
    
    TextView praise;
    
    View timeCommentBottom;
    
    TextView content;
    
    TextView time1;
    
    TextView commentCount1;
    
    TextView praise1;
    
    /**
     * Passed unchanged to setProperty and to the ad view's setData.
     */
    int imageMode;
    
    View firstItemPadding;
}
