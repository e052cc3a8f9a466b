/*
 * Animates a view's layout height from its current value to a target over 500 ms with
 * deceleration, setting the height and requesting layout on every frame.
 */
package com.netease.social.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

class ViewHeightAnimation extends Animation {
    private View target;

    private int heightDelta;

    private int startHeight = 0;
    
    final SocialPullListView list;
    public ViewHeightAnimation(SocialPullListView list,  View target, int endHeight) {
        this.list = list;
        setDuration(500);
        this.target = target;
        if (target != null) {
            startHeight = target.getLayoutParams().height;
            heightDelta = startHeight - endHeight;
            setInterpolator(new DecelerateInterpolator());
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (target != null) {
            // Height moves from start toward end by interpolated time. For start 200 and end 50,
            // the delta is 150, so at 0.5 the height is 200 - 75 = 125, and at 1.0 it is 50. A
            // null target makes each frame do nothing.
            int h = (int) (heightDelta * interpolatedTime);
            target.getLayoutParams().height = startHeight - h;
            target.requestLayout();
        }
    }
}
