/*
 * Plain field holder for one feed news row, with its normal and multi-image views, its text views,
 * an ad view, its more and not-interested controls, and the row type and article shown, so the row
 * can be refilled without looking its views up again.
 */
package com.netease.pris.activity.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.pris.activity.view.CheckedDropView;
import com.netease.pris.activity.view.InformationFlowAdView;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.data.Article;

public class FeedNewsItemHolder {
    View newsNormalItem;
    UrlImageView normalImage;
    TextView normalTitle;
    ImageView logoIcon;
    TextView articleTitle;
    View firstItemPadding;
    View paddingView;
    View paddingViewLine;
    View timeCommentBottom;
    TextView articleFrom;
    TextView time;
    TextView commentCount;
    TextView praiseCount;
    TextView content;
    View multiIcons;
    /**
     * Three image slots are allocated up front; only the entries are left to be filled, and the
     * array itself is not reassigned here.
     */
    UrlImageView[] images = new UrlImageView[3];
    InformationFlowAdView adView;
    public CheckedDropView moreButton;
    public ViewGroup noInterestLayout;
    /**
     * Row type kept with the views so a reused row can be matched to the kind of item it was built
     * for.
     */
    int type;
    
    public Article article;
}
