/*
 * Scroll listener for the page list: a touch scroll starting (state 1) hides the toolbar if it is
 * shown, and scrolling coming to rest (state 0, idle) updates the page and time bar.
 */
package com.netease.pris.activity;

import android.widget.AbsListView;

class PDFActivity$24 implements AbsListView.OnScrollListener {
    final PDFActivity activity;

    PDFActivity$24(PDFActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        if (scrollState == 1 && this.activity.toolbarShown) {
            this.activity.hideToolbar();
        }
        if (scrollState == 0) {
            this.activity.updatePageTimeBar();
        }
    }
}
