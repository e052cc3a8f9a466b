/*
 * Animation listener that makes animatedPanel visible (0) as soon as the animation starts, so the
 * panel shows for the whole animation; end and repeat do nothing.
 */
package com.netease.pris.activity;

import android.view.animation.Animation;

class PDFActivity$4 implements Animation.AnimationListener {
	final PDFActivity this$0;

	PDFActivity$4(PDFActivity pdfactivity) {
		super();
		this$0 = pdfactivity;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		this$0.animatedPanel.setVisibility(0);
	}
}
