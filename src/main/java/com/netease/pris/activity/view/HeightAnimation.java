/*
 * A 300 ms Animation that resizes a target view's layout height as interpolated time runs from 0
 * to 1, requesting layout on each frame. Expanding grows the height from 0 to endHeight −
 * startHeight. Collapsing shrinks it from that difference back to 0.
 */
package com.netease.pris.activity.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

 class HeightAnimation extends Animation {
    final SelectedNewsItemLayout layout;
    private int startHeight = 0;
     private int endHeight = 0;
     private boolean expanding = false;
     private View target;

     public HeightAnimation(SelectedNewsItemLayout onLayout, View target, int startHeight, int endHeight, boolean expanding){
         super();
         layout = onLayout;
         this.setDuration(300);
         this.startHeight = startHeight;
         this.endHeight = endHeight;
         this.target = target;
         this.expanding = expanding;
     }

     @Override
     protected void applyTransformation(float interpolatedTime, Transformation tr) {
         if (expanding) {
             target.getLayoutParams().height = (int) ((endHeight - startHeight) * interpolatedTime);
         } else {
             // Example: with start 0, end 200 and interpolated time 0.25, the height is 150 when
             // collapsing and 50 when expanding.
             target.getLayoutParams().height = (endHeight - startHeight) - (int) ((endHeight - startHeight) * interpolatedTime);
         }
         target.requestLayout();
     }
}
