/*
 * End listener for the bookmark guide animation; it posts the cleanup runnable to the main handler
 * instead of changing views inside the finish callback.
 */
package com.netease.pris.activity;

import com.netease.pris.activity.view.OnFinishListener;

class PDFActivity$20$1 implements OnFinishListener {
    final PDFActivity$20 overlayTask;

    PDFActivity$20$1(PDFActivity$20 overlayTask) {
        this.overlayTask = overlayTask;
    }

    @Override
    public void onFinish() {
        this.overlayTask.activity.mainHandler.post(new PDFActivity$20$1$1(this));
    }
}
