/*
 * Watches every touch reaching the image layout with a gesture detector and reports single and
 * double taps to an optional listener, while still passing all events on to the children.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * The layout around a book's image: tells its tap listener of single and double taps while the
 * image inside still gets the touches (to zoom and pan).
 */
public class CustomForBookImageRelativeLayout extends RelativeLayout {

    private ImageTapListener tapListener;
    private final GestureDetector gestureDetector;

    public CustomForBookImageRelativeLayout(Context context) {
        this(context, null);
    }

    public CustomForBookImageRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onSingleTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onDoubleTap();
                }
                return true;
            }
        });
    }

    public void setOnTapListener(ImageTapListener listener) {
        tapListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector's result is ignored and normal dispatch always runs, so tap detection never
        // takes events away from the image's zoom and pan.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
