/*
 * Creates an AnimationOverlayView filling the root layout and starts it. The finish listener is
 * attached before start so the end is caught, and ReadBookActivity$38$1 then schedules the
 * overlay's removal.
 */
package com.netease.pris.activity;

import android.widget.RelativeLayout;

import com.netease.pris.activity.view.AnimationOverlayView;

class ReadBookActivity$38 implements Runnable {
   final ReadBookActivity activity;

   ReadBookActivity$38(ReadBookActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      this.activity.overlay = new AnimationOverlayView(this.activity);
      this.activity.rootLayout.addView(this.activity.overlay, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
      this.activity.overlay.setOnAnimationEndListener(new ReadBookActivity$38$1(this));
      this.activity.overlay.start();
   }
}
