/*
 * Turns a right-to-left fling into a forward action on the owning layout by firing its
 * forwardListener, if one is set.
 */
package com.netease.pris.activity.view;

import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;

class ForwardGestureListener extends SimpleOnGestureListener{
    final CustomFrameLayout layout;

    ForwardGestureListener(CustomFrameLayout layout){
        this.layout = layout;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A positive start-minus-end x means the finger moved left. Speeds of 200 or less are
        // ignored, so a slow drag does nothing.
        if (e1.getX() - e2.getX() > 0 && Math.abs(velocityX) > 200) {
            if (layout.forwardListener != null) {
                layout.forwardListener.onAction();
            }
        }
        return true;
    }


    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }
}
