/*
 * Listens to the height animation of a news item's no-interest panel. While the animation runs,
 * the item's drop toggle is blocked. When it ends, a hiding animation sets the panel to GONE, and
 * then the toggle is unblocked.
 */
package com.netease.pris.activity.view;

import android.view.View;
import android.view.animation.Animation;

class SelectedNewsItemLayout$1 implements Animation.AnimationListener {
   final SelectedNewsItemLayout layout;
   final boolean show;
   final View view;

   SelectedNewsItemLayout$1(SelectedNewsItemLayout layout, boolean show, View view) {
      this.layout = layout;
      this.show = show;
      this.view = view;
   }

   @Override
   public void onAnimationStart(Animation animation) {
      if(this.layout.checkedDropView != null) {
         this.layout.checkedDropView.setBlock(true);
      }

   }

   @Override
   public void onAnimationRepeat(Animation animation) {}

   @Override
   public void onAnimationEnd(Animation animation) {
      // Only hiding ends in GONE. A panel being shown was already made visible before the
      // animation began.
      if(!this.show) {
         this.view.setVisibility(View.GONE);
      }

      if(this.layout.checkedDropView != null) {
         this.layout.checkedDropView.setBlock(false);
      }

   }
}
