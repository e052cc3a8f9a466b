/*
 * Cubic ease-out: (t-1)^3+1 is 0 at t=0 and 1 at t=1, slowing near the end.
 */
package com.netease.pris.activity.view;

import android.view.animation.Interpolator;

final class ScrollInterpolator implements Interpolator {

	public ScrollInterpolator() {
	}

	public float getInterpolation(float t) {
		t -= 1.0f;
		return t * t * t + 1.0f;
	}
}
