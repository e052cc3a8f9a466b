/*
 * Cached views of one LikeAdapter tile, filled by bindLikeViews; owner keeps the adapter that
 * created it.
 */
package com.netease.pris.activity.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.pris.activity.view.UrlImageView;

class LikeViewHolder {

	RelativeLayout layout;
	
	UrlImageView icon;
	
	TextView title;
	
	ImageView tag;
	
	final LikeAdapter owner;
	
	LikeViewHolder(final LikeAdapter owner) {
	    this.owner = owner;   
	}
}
