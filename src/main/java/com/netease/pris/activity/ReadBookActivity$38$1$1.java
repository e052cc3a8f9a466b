/*
 * Tears down the finished animation overlay: removes it from the root layout, shows the content
 * view and clears the activity's overlay reference that ReadBookActivity$38 set when creating it.
 */
package com.netease.pris.activity;

import android.view.View;

class ReadBookActivity$38$1$1 implements Runnable {
   final ReadBookActivity$38$1 outer$38$1;

   ReadBookActivity$38$1$1(ReadBookActivity$38$1 listener) {
      this.outer$38$1 = listener;
   }

   @Override
   public void run() {
      this.outer$38$1.outer$38.activity.rootLayout.removeView(this.outer$38$1.outer$38.activity.overlay);
      this.outer$38$1.outer$38.activity.contentView.setVisibility(View.VISIBLE);
      this.outer$38$1.outer$38.activity.overlay = null;
   }
}
