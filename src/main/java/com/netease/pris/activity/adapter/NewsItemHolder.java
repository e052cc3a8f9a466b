/*
 * Caches the child views of one news row, so that newView looks each one up once and bindView can
 * rebind them cheaply; the row's current article is kept here too. Each instance is stored as its
 * row view's tag.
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

public class NewsItemHolder {

	View normalItemView;

	UrlImageView normalImageView;

	TextView normalTitleView;

	ImageView logoIcon;

	InformationFlowAdView adView;

	TextView titleView;

	TextView contentView;

	View multiIconsLayout;

	View paddingView;

	View paddingLineView;

	View timeCommentBottom;

	TextView fromView;

	TextView timeView;

	TextView commentCountView;

	TextView praiseCountView;

	/**
	 * One slot per image column; newView fills all three and sizes them to the shared image
	 * dimensions.
	 */
	UrlImageView[] images = new UrlImageView[3];

	View firstItemPadding;
	
	public Article article;

	int viewType;
	
	public CheckedDropView moreView;
	
	public ViewGroup noInterestLayout;
	
}
