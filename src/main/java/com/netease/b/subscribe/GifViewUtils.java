/*
 * Recursively walks a view tree and stops the GifDrawable of each GifImageView it reaches. Other
 * views are ignored, and a null root does nothing.
 */
package com.netease.b.subscribe;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifViewUtils {
	/**
	 * Walks the given root View and handles the GifDrawables of its GifImageViews
	 */
	public static void stopGifAnimations(View rootView) {
		if (rootView == null) return;
		if (rootView instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) rootView;
			int childCount = viewGroup.getChildCount();
			for (int i = 0; i < childCount; i++) {
				stopGifAnimations(viewGroup.getChildAt(i));
			}
		} else if (rootView instanceof GifImageView) {
			GifImageView gifImageView = (GifImageView) rootView;
			Drawable d = gifImageView.getDrawable();
			if (d instanceof GifDrawable) {
				GifDrawable gifDrawable = (GifDrawable) d;
				// Only drawables not yet recycled are stopped; recycled ones are left untouched.
				if (!gifDrawable.isRecycled()) {
					gifDrawable.stop();
				}
			}
		}
	}
}
