/*
 * Starts the bookmark guide animation. It creates an AnimationOverlayView and adds it to fill the
 * root layout (-1 is MATCH_PARENT). It then attaches the end listener that later removes the view,
 * and starts the animation.
 */
package com.netease.pris.activity;

import android.widget.RelativeLayout;

import com.netease.pris.activity.view.AnimationOverlayView;

class PDFActivity$20 implements Runnable {
    final PDFActivity activity;

    PDFActivity$20(PDFActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.bookmarkGuideView = new AnimationOverlayView(this.activity);
        this.activity.rootLayout.addView(this.activity.bookmarkGuideView, new RelativeLayout.LayoutParams(-1, -1));
        this.activity.bookmarkGuideView.setOnAnimationEndListener(new PDFActivity$20$1(this));
        this.activity.bookmarkGuideView.start();
    }
}
