/*
 * Fills a progress bar in ten steps over spotAdView.time milliseconds, then finishes the hosting
 * activity. It sleeps between steps, so UI changes are posted to the view.
 */
package com.netease.ad.widget;

import android.app.Activity;
import android.graphics.drawable.ShapeDrawable;

class SpotAdView$2 implements Runnable {
	final SpotAdView spotAdView;

	SpotAdView$2(SpotAdView spotAdView) {
		this.spotAdView = spotAdView;
	}

	@Override
	public void run() {
		spotAdView.index = 0;

		// Each step colours img[0] through img[index] opaque blue. With a time of 3000, steps are
		// 300 ms apart.
		for (int i = 0; i < 10; i++) {
			spotAdView.index = i;
			spotAdView.post(new Runnable() {
				@Override
				public void run() {
					for (int k = 0; k <= spotAdView.index; k++) {
						((ShapeDrawable) spotAdView.img[k].getBackground()).getPaint().setColor(0xFF0000FF);
						spotAdView.img[k].invalidate();
					}
				}
			});
			try {
				Thread.sleep(spotAdView.time / 10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}

		spotAdView.post(new Runnable() {
			@Override
			public void run() {
				((Activity) spotAdView.getContext()).finish();
			}
		});
	}
}
