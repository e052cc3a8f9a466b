/*
 * Caches one account row's child views and avatar callback, so getView looks them up once per
 * inflated row.
 */
package com.netease.pris.activity.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.image.RequestCallback;

public class AccountViewHolder {

	TextView boundText;

	ImageView avatar;

	TextView thirdPartName;

	TextView userName;

	ImageView boundImage;

	View weiboInfo;
	
	RequestCallback imageCallback;
	
	TextView dividerTitle;
	
}
