/*
 * Click handler for the reflow guide overlay that hides it (View.GONE) when it is tapped anywhere.
 */
package com.netease.pris.activity;

import android.view.View;

class PDFActivity$12$1 implements View.OnClickListener {
    final PDFActivity$12 guideTask;

    PDFActivity$12$1(PDFActivity$12 guideTask) {
        this.guideTask = guideTask;
    }

    @Override
    public void onClick(View view) {
        this.guideTask.activity.overlayLayout.setVisibility(8);
    }
}
