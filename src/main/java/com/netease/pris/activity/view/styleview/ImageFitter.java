/*
 * Scales an ImageView's drawable with an image matrix so it covers a box as wide as the screen
 * minus horizontal padding and as tall as half the screen width minus vertical padding. fitImage
 * refreshes the two static screen fields before the width and height helpers read them, so those
 * helpers hold no meaning before the first call.
 */
package com.netease.pris.activity.view.styleview;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.netease.pris.app.PrisApp;
import com.netease.pris.image.ScreenUtils;

public class ImageFitter {
	static int screenWidth;
	static int halfScreenWidth;

	public static void fitImage(ImageView view, FitMode mode) {

		if (view.getDrawable() == null)
			return;

		screenWidth = ScreenUtils.getScreenWidth(PrisApp.getInstance());
		halfScreenWidth = screenWidth / 2;
		Drawable drawable = view.getDrawable();
		float boundWidth = availableWidth(view);
		float boundHeight = availableHeight(view);

		int srcWidth = drawable.getIntrinsicWidth();
		int srcHeight = drawable.getIntrinsicHeight();
		float vRatio = boundWidth / srcWidth;
		float hRatio = boundHeight / srcHeight;

		Matrix matrix = new Matrix();
		// The larger ratio makes both bounds covered; e.g. a 720x360 box and a 360x360 drawable
		// give vRatio 2, hRatio 1, so ratio 2 and the bottom overflows.
		float ratio = Math.max(vRatio, hRatio);
		switch (mode) {
		case FIT_HEAD:
			// scale to cover the bounds, centred horizontally and anchored at the top
			if (vRatio != ratio && ratio > 0) {
				// The shift is in source units before scaling; e.g. a 720x360 box and a 720x180
				// drawable give ratio 2 and shift -180, which becomes -360 after scaling, half of
				// the 720 px overflow.
				matrix.setTranslate(srcWidth * (vRatio - ratio) / 2 / ratio, 0);
			}

			matrix.postScale(ratio, ratio);

			if (view.getScaleType() != ImageView.ScaleType.MATRIX) {
				view.setScaleType(ImageView.ScaleType.MATRIX);
			}
			view.setImageMatrix(matrix);

			break;
		}
	}

	private static int availableWidth(ImageView v) {
		return (v == null) ? 0 : screenWidth - v.getPaddingLeft()
				- v.getPaddingRight();
	}

	private static int availableHeight(ImageView v) {
		return (v == null) ? 0 : (halfScreenWidth - v.getPaddingTop() - v
				.getPaddingBottom());
	}

}
