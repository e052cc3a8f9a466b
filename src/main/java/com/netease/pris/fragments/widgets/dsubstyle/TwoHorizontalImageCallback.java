/*
 * Image-load callback tied to one UrlImageView of a TwoHorizontalDiscoverView. The loader's
 * request check and the delivery both compare the URL with the view's current image id, so a
 * bitmap that arrives after the view was rebound to another URL is dropped.
 */
package com.netease.pris.fragments.widgets.dsubstyle;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;

import com.netease.image.ImageCallback;
import com.netease.pris.activity.view.UrlImageView;

class TwoHorizontalImageCallback implements ImageCallback {

	// Host.

	final TwoHorizontalDiscoverView owner;

	UrlImageView imageView;

	// Constructor.

	public TwoHorizontalImageCallback(TwoHorizontalDiscoverView owner, 
			                             UrlImageView imageView) {
		this.owner = owner;
		this.imageView = imageView;
	}

	/**
	 * 取得图片后的回调。
	 */
	@Override
	public void onBitmapLoaded(String url, Bitmap bmp) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		String info = imageView.getImageId();
		if (info == null) {
			return;
		}
		// A matching non-null bitmap is shown, then faded in over 500 ms if the view asked for the
		// alpha animation when it was bound.
		if (url.equals(info.toString())) {
			if (bmp != null) {
				imageView.setShadowBitmap(bmp, true);
				if (this.imageView.isNeedAlphaAnimation()) {
					AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
					fadeIn.setDuration(500);
					imageView.startAnimation(fadeIn);
				}
			}
		}
	}

	// Check whether the response is waiting for the URI.
	@Override
	public boolean checkRequest(String url, int level) {
		String info = imageView.getImageId();
		if (info == null) {
			return false;
		}
		return url.equals(info.toString());
	}
}
