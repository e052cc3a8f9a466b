/*
 * Turns a fling inside the source list layout into a right-swipe callback.
 */
package com.netease.pris.activity.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

class SourceListLinearlayout$1 extends GestureDetector.SimpleOnGestureListener {
   final SourceListLinearlayout layout;

   SourceListLinearlayout$1(SourceListLinearlayout layout) {
      this.layout = layout;
   }

   @Override
   public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
      float startX = down.getX();
      float startY = down.getY();
      float endX = up.getX();
      float endY = up.getY();
      boolean handled;
      // a rightward fling longer than the touch slop
      if((endX - startX) * (endX - startX) + (endY - startY) * (endY - startY) > (float)this.layout.touchSlopSquare && endX - startX > 0.0F) {
         if(Math.abs(endY - startY) / Math.abs(endX - startX) < 0.35F && this.layout.rightDirectionListener != null) {
            this.layout.rightDirectionListener.onRightFling();
         }

         handled = true;
      } else {
         handled = false;
      }

      return handled;
   }
}
