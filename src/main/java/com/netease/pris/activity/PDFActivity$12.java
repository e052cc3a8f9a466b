/*
 * Shows the reflow guide overlay positioned over the reader view. It needs the reader view to have
 * been laid out, so while its height is zero it reposts itself on the activity's main handler
 * every 100 ms until a size exists. The overlay is inflated from its ViewStub on the first run and
 * only made visible again on later runs.
 */
package com.netease.pris.activity;

import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.netease.juvpris.R;

class PDFActivity$12 implements Runnable {
    final PDFActivity activity;

    PDFActivity$12(PDFActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity.readerView.getHeight() > 0) {
            // A ViewStub can be inflated only once, so later runs reuse the stored overlayLayout
            // instead.
            if (this.activity.overlayLayout == null) {
                this.activity.guideStub = (ViewStub) this.activity.rootView.findViewById(R.id.pdf_reflow_guide);
                this.activity.overlayLayout = (RelativeLayout) this.activity.guideStub.inflate();
                this.activity.overlayLayout.setOnClickListener(new PDFActivity$12$1(this));
            } else {
                this.activity.overlayLayout.setVisibility(0);
            }
            int width = this.activity.readerView.getWidth();
            int height = this.activity.readerView.getHeight();
            int dimensionPixelSize = this.activity.getResources().getDimensionPixelSize(R.dimen.book_pdf_reflow_guide_circle_width);
            int dimensionPixelSize2 = this.activity.getResources().getDimensionPixelSize(R.dimen.book_pdf_reflow_guide_circle_height);
            int i = (((width - dimensionPixelSize) / 2) + width) + 0;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ((ImageView) this.activity.overlayLayout.findViewById(R.id.imageView_guide)).getLayoutParams();
            layoutParams.leftMargin = i;
            layoutParams.bottomMargin = height - dimensionPixelSize2;
            // Rules 9 and 12 are ALIGN_PARENT_LEFT and ALIGN_PARENT_BOTTOM, so the margins set
            // above are measured from the overlay's left and bottom edges.
            layoutParams.addRule(9);
            layoutParams.addRule(12);
            return;
        }
        // the reader view has no size yet, try again shortly
        this.activity.mainHandler.postDelayed(this, 100);
    }
}
