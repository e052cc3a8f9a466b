/*
 * Caches the child views of one headline news row, so NewsListAdapter can rebind a recycled row
 * without looking its children up again. The two time/comment/praise groups belong to two layouts:
 * one sits beside a single image and the other at the bottom of the row.
 */
package com.netease.pris.activity.adapter;

import android.view.View;
import android.widget.TextView;

import com.netease.pris.activity.view.HeadlineSubBannerImage;
import com.netease.pris.activity.view.InformationFlowAdView;
import com.netease.pris.activity.view.UrlImageView;

class HeadlineNewsHolder {
    int position;
    HeadlineSubBannerImage specialImage;
    TextView title;

    TextView newsTitle;
    UrlImageView image;

    View timeCommentLayout;
    TextView time;
    TextView commentCount;
    TextView praise;

    View timeCommentBottom;
    TextView time1;
    TextView commentCount1;
    TextView praise1;

    TextView content;
    View newsNormalItem;

    View multiIcons;
    /**
     * Three slots, one per column of the multi-image strip.
     */
    UrlImageView[] images = new UrlImageView[3];

    View topTopic;

    InformationFlowAdView adView;

    View firstItemPadding;
}
