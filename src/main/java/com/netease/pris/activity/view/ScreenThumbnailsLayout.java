/*
 * A LinearLayout that, after inflation, looks up its child with id icon and stores it as a
 * UrlImageView; the cast fails if that child is another type.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.netease.juvpris.R;

public class ScreenThumbnailsLayout extends LinearLayout {

	private UrlImageView icon;
	
	public ScreenThumbnailsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScreenThumbnailsLayout(Context context) {
		super(context);
	}

	protected void onFinishInflate() {
		super.onFinishInflate();
		icon = (UrlImageView) findViewById(R.id.icon);
	}
	
}
