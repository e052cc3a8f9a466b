/*
 * Overlay finish callback that does no view work itself; it posts ReadBookActivity$38$1$1 to the
 * activity's handler, which removes the overlay later.
 */
package com.netease.pris.activity;

import com.netease.pris.activity.view.OnFinishListener;

class ReadBookActivity$38$1 implements OnFinishListener {
   final ReadBookActivity$38 outer$38;

   ReadBookActivity$38$1(ReadBookActivity$38 task) {
      this.outer$38 = task;
   }

   @Override
   public void onFinish() {
      this.outer$38.activity.handler.post(new ReadBookActivity$38$1$1(this));
   }
}
