/*
 * Runnable that fades a PageIndicator out: on its first run it loads the platform fade-out
 * animation into the indicator's shared field and sets the indicator as its listener, whose
 * onAnimationEnd makes it INVISIBLE.
 */
package com.netease.framework.ui.view;

import android.view.animation.AnimationUtils;

class HideAnimationTask implements Runnable {
	final PageIndicator indicator;

	HideAnimationTask(PageIndicator indicator) {
		this.indicator = indicator;
	}

	@Override
	public void run() {
		if (indicator.fadeAnimation == null) {
			indicator.fadeAnimation = AnimationUtils.loadAnimation(indicator.getContext(), android.R.anim.fade_out);
			indicator.fadeAnimation.setAnimationListener(indicator);
		}
		indicator.startAnimation(indicator.fadeAnimation);
	}
}
