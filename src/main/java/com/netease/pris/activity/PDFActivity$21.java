/*
 * Click listener that closes a guide: a tap removes the given RelativeLayout from the activity's
 * root layout and leaves the rest of the views untouched.
 */
package com.netease.pris.activity;

import android.view.View;
import android.widget.RelativeLayout;

class PDFActivity$21 implements View.OnClickListener {
    final RelativeLayout guideLayout;
    final PDFActivity activity;

    PDFActivity$21(PDFActivity activity, RelativeLayout relativeLayout) {
        this.activity = activity;
        this.guideLayout = relativeLayout;
    }

    @Override
    public void onClick(View view) {
        this.activity.rootLayout.removeView(this.guideLayout);
    }
}
