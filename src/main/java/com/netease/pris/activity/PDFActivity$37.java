/*
 * Touch listener for the brightness buttons. On ACTION_UP (action 1) it posts message 0 to
 * brightnessHandler after 100 ms to stop the long-press repeat. It returns false, so click and
 * long-click handling still run.
 */
package com.netease.pris.activity;

import android.view.MotionEvent;
import android.view.View;

class PDFActivity$37 implements android.view.View.OnTouchListener {
	final PDFActivity this$0;

	PDFActivity$37(PDFActivity pdfactivity) {
		super();
		this$0 = pdfactivity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionevent) {
		this$0.hideGoldView();
		if (view == this$0.brightnessMinusButton) {
			if (motionevent.getAction() == 1) {
				this$0.brightnessHandler.sendEmptyMessageDelayed(0,
						100L);
			}
		} else if (view == this$0.brightnessPlusButton
				&& motionevent.getAction() == 1) {
			this$0.brightnessHandler.sendEmptyMessageDelayed(0, 100L);
		}
		return false;
	}
}
