/*
 * Runnable that refreshes the activity's display metrics and then, if a reflow view exists,
 * redraws its page with them.
 */
package com.netease.pris.activity;

class PDFActivity$23 implements Runnable {
    final PDFActivity activity;

    PDFActivity$23(PDFActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.updateDisplayMetrics();
        if (this.activity.reflowView != null) {
            this.activity.reflowView.refreshPage();
        }
    }
}
