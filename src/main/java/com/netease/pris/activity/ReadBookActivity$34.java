/*
 * Shows the menu hint once, after the menu's first animation ends; the stored first-show flag is
 * cleared before the hint so later animations skip it.
 */
package com.netease.pris.activity;

import android.view.animation.Animation;

import com.netease.settings.AppPrefs;

class ReadBookActivity$34 implements Animation.AnimationListener {
   final ReadBookActivity activity;

   ReadBookActivity$34(ReadBookActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onAnimationStart(Animation animation) {}

   @Override
   public void onAnimationEnd(Animation animation) {
      if(AppPrefs.isFirstShowMenu()) {
         AppPrefs.setFirstShowMenu(false);
         this.activity.showMenuHint();
      }
   }

   @Override
   public void onAnimationRepeat(Animation animation) {}
}
