package com.netease.pris.activity;

/**
 * Runs on the main handler after the bookmark guide animation ends: it removes the guide view from
 * the root layout, shows the menu view again and clears the reference so the guide can be created
 * again.
 */
class PDFActivity$20$1$1 implements Runnable {
    final PDFActivity$20$1 endListener;

    PDFActivity$20$1$1(PDFActivity$20$1 endListener) {
        this.endListener = endListener;
    }

    @Override
    public void run() {
        this.endListener.overlayTask.activity.rootLayout.removeView(this.endListener.overlayTask.activity.bookmarkGuideView);
        this.endListener.overlayTask.activity.menuView.setVisibility(0);
        this.endListener.overlayTask.activity.bookmarkGuideView = null;
    }
}
