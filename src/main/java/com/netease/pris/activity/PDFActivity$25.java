/*
 * Zoom-complete listener that waits 1500 ms on the main handler before it runs the scale update.
 */
package com.netease.pris.activity;

import com.netease.comic.zoom.OnCompleteListener;

class PDFActivity$25 implements OnCompleteListener {
    final PDFActivity activity;

    PDFActivity$25(PDFActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        this.activity.mainHandler.postDelayed(new PDFActivity$25$1(this), 1500);
    }
}
