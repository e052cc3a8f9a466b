package com.netease.pris.activity;

import android.widget.AbsListView;

class PDFActivity$24 implements AbsListView.OnScrollListener {
    final PDFActivity activity;

    PDFActivity$24(PDFActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i2, int i3) {
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        if (i == 1 && this.activity.toolbarShown) {
            this.activity.hideToolbar();
        }
        if (i == 0) {
            this.activity.updatePageTimeBar();
        }
    }
}
