/*
 * Click listener for the landscape guide overlay: a tap on any of its five regions hides the guide
 * view and passes false to PDFActivity.setLandGuideShown.
 */
package com.netease.pris.activity;

import android.view.View;

import com.netease.juvpris.R;

class PDFActivity$1 implements View.OnClickListener {
    final PDFActivity activity;
    final View guideView;

    PDFActivity$1(PDFActivity activity, View view) {
        this.activity = activity;
        this.guideView = view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.land_guide_bg:
            case R.id.land_guide_tool:
            case R.id.land_guide_top:
            case R.id.land_guide_left:
            case R.id.land_guide_right:
                // 8 is View.GONE, so the guide stops taking layout space as well as being hidden.
                this.guideView.setVisibility(8);
                PDFActivity.setLandGuideShown(this.activity, false);
            default:
        }
    }
}
