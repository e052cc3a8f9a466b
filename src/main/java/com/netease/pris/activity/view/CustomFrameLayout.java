/*
 * Feeds every touch to up to two fling detectors, then dispatches it normally. Each detector is
 * built by its own setter, with a listener class that holds this layout.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A frame layout that reports quick horizontal flings across it: leftwards to its forward
 * listener, rightwards to its backward listener. Its children still get the touches.
 */
public class CustomFrameLayout extends FrameLayout {

    OnTocActionListener forwardListener;
    OnTocActionListener backwardListener;
    private GestureDetector forwardDetector;
    private GestureDetector backwardDetector;

    public CustomFrameLayout(Context context) {
        super(context);
    }

    public CustomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFlingLeftListener(OnTocActionListener listener) {
        forwardListener = listener;
        // Each call replaces the detector, and no forward detection happens until the first call.
        forwardDetector = new GestureDetector(getContext(), new ForwardGestureListener(this));
    }

    public void setOnFlingRightListener(OnTocActionListener listener) {
        backwardListener = listener;
        backwardDetector = new GestureDetector(getContext(), new BackwardGestureListener(this));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Either detector may be missing. Both see the same event, and their results never change
        // what this method returns.
        if (forwardDetector != null) {
            forwardDetector.onTouchEvent(ev);
        }
        if (backwardDetector != null) {
            backwardDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
