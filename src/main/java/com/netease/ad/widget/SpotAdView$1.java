/*
 * Click handler for the splash ad: it finishes the hosting activity, then reports the click
 * through the view's actionListener.
 */
package com.netease.ad.widget;

import android.app.Activity;
import android.view.View;

// 闪屏广告结束
class SpotAdView$1 implements android.view.View.OnClickListener {
	final SpotAdView spotAdView;

	SpotAdView$1(SpotAdView spotAdView) {
		this.spotAdView = spotAdView;
	}

	@Override
	public void onClick(View arg0) {
		((Activity) spotAdView.getContext()).finish();
		spotAdView.actionListener.doAction(spotAdView);
	}
}
