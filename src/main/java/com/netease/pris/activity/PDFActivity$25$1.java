/*
 * Applies a finished zoom to the page list's adapter. When the list's scale has grown past the
 * adapter's scale, the adapter takes the new scale and each visible ImageView's tagged PdfPageView
 * is refreshed to render at the larger zoom. A smaller scale of at least 1.0 is only stored, with
 * no refresh.
 */
package com.netease.pris.activity;

import android.view.View;
import android.widget.ImageView;

import com.netease.pris.activity.adapter.PdfPageView;

class PDFActivity$25$1 implements Runnable {
    final PDFActivity$25 zoomListener;

    PDFActivity$25$1(PDFActivity$25 zoomListener) {
        this.zoomListener = zoomListener;
    }

    @Override
    public void run() {
        if (this.zoomListener.activity.pageAdapter != null) {
            float scale = this.zoomListener.activity.listView.getScale();
            int childCount;
            if (scale > this.zoomListener.activity.pageAdapter.getScale()) {
                this.zoomListener.activity.pageAdapter.setScale(scale);
                childCount = this.zoomListener.activity.listView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = this.zoomListener.activity.listView.getChildAt(i);
                    if (child instanceof ImageView) {
                        ((PdfPageView) ((ImageView) child).getTag()).refresh();
                    }
                }
            } else if (scale >= 1.0d) {
                this.zoomListener.activity.pageAdapter.setScale(scale);
            }
        }
    }
}
