/*
 * Listener for the page animation: bookmark drawing is switched off in the book view when the
 * animation starts, and finishPageAnimation runs on the activity once it ends.
 */
package com.netease.pris.activity;

import android.view.animation.Animation;

class ReadBookActivity$4 implements Animation.AnimationListener {
   final ReadBookActivity activity;

   ReadBookActivity$4(ReadBookActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onAnimationStart(Animation animation) {
      this.activity.bookView.setDrawBookMark(false);
   }

   @Override
   public void onAnimationEnd(Animation animation) {
      this.activity.finishPageAnimation();
   }

   @Override
   public void onAnimationRepeat(Animation animation) {}
}
