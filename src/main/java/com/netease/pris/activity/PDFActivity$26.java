/*
 * Tap zones for the zoomable page list. Taps in the start or end zone hide the toolbar if it is
 * shown, then smoothly scroll the list back or forward by scrollThreshold pixels over 650 ms. A
 * centre tap hides the gold view and toggles the toolbar.
 */
package com.netease.pris.activity;

import com.netease.comic.zoom.GestureCallback;

class PDFActivity$26 implements GestureCallback {
    final PDFActivity activity;

    PDFActivity$26(PDFActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStartZoneTapped() {
        if (this.activity.toolbarShown) {
            this.activity.hideToolbar();
        }
        this.activity.listView.smoothScrollBy(-this.activity.scrollThreshold, 650);
    }

    @Override
    public void onEndZoneTapped() {
        if (this.activity.toolbarShown) {
            this.activity.hideToolbar();
        }
        this.activity.listView.smoothScrollBy(this.activity.scrollThreshold, 650);
    }

    @Override
    public void onCenterTapped() {
        this.activity.hideGoldView();
        if (this.activity.toolbarShown) {
            this.activity.hideToolbar();
        } else {
            this.activity.showToolbar();
        }
    }
}
