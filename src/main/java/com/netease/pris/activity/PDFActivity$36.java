/*
 * Long-press listener for the brightness buttons. It first applies custom brightness. At the 0 or
 * 100 limit it calls access$18700 with the current progress; otherwise it starts the repeat loop
 * by posting message -1 or 1 to brightnessHandler after 100 ms. Only these two buttons consume the
 * long press.
 */
package com.netease.pris.activity;

import android.view.View;

class PDFActivity$36 implements android.view.View.OnLongClickListener {
	final PDFActivity this$0;

	PDFActivity$36(PDFActivity pdfactivity) {
		super();
		this$0 = pdfactivity;
	}

	@Override
	public boolean onLongClick(View view) {
		this$0.applyCustomBrightness();
		this$0.hideGoldView();
		if (view == this$0.brightnessMinusButton) {
			if (this$0.brightnessSeekBar.getProgress() == 0) {
				PDFActivity.access$18700(this$0, this$0
						.brightnessSeekBar.getProgress());
			} else {
				this$0.brightnessHandler.sendEmptyMessageDelayed(-1,
						100L);
			}
			return true;
		}
		if (view == this$0.brightnessPlusButton) {
			if (this$0.brightnessSeekBar.getProgress() == 100) {
				PDFActivity.access$18700(this$0, this$0
						.brightnessSeekBar.getProgress());
			} else {
				this$0.brightnessHandler.sendEmptyMessageDelayed(1,
						100L);
			}
			return true;
		} else {
			return false;
		}
	}
}
