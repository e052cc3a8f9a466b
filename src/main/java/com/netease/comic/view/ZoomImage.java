/*
 * ZoomImageView subclass that sends all touches to a ScaleGestureHandler, created in both
 * constructors, and offers a double-tap zoom toggle.
 */
package com.netease.comic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.netease.comic.zoom.ScaleGestureHandler;

public class ZoomImage  extends ZoomImageView {
    ScaleGestureHandler gestureHelper;

    public ZoomImage(Context context) {
        super(context);
        initScaleType();
    }

    public ZoomImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScaleType();
    }

    private void initScaleType() {
        gestureHelper = new ScaleGestureHandler(getContext(), this);
    }

    /**
     * Above 1, it animates back to 1 over 200 ms around the touch point; at or below 1, it zooms
     * to 1.5.
     */
    public void toggleZoom(MotionEvent e) {
            if (getScale() > 1f) {
                animateZoom(1f, e.getX(), e.getY(), 200f);
            } else {
                animateZoom(1.5f, e.getX(), e.getY(), 200f);
            }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // While the helper exists, ZoomImageView's own touch handling is bypassed entirely.
        return gestureHelper != null? gestureHelper.onTouchEvent(e) :super.onTouchEvent(e);
    }


}
