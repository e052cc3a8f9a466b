/*
 * Holds the image, title and content views of one special-topic row.
 */
package com.netease.pris.activity.adapter;

import android.widget.TextView;

import com.netease.pris.activity.view.UrlImageView;

class ArticleCursorSpecialTopicHolder {

	int viewType;

	UrlImageView imageView;

	TextView titleView;

	TextView contentView;

}
