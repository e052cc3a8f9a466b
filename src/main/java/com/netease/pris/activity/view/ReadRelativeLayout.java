/*
 * Relative layout that reports the start of each touch gesture to a listener. On every ACTION_DOWN
 * that passes through interception, it calls onTouchDown and then defers to the normal
 * interception result, so the listener never changes which view gets the gesture.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class ReadRelativeLayout extends RelativeLayout {

    OnTouchDownListener listener;

    public ReadRelativeLayout(Context context) {
        super(context);
    }

    public ReadRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReadRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (listener != null) {
            // Only ACTION_DOWN is reported; move and up events pass through without a call.
            if (action == MotionEvent.ACTION_DOWN) {
                listener.onTouchDown();
            }
        }
        return super.onInterceptTouchEvent(ev);
    }


    public void setOnActionListener(OnTouchDownListener listener) {
        this.listener = listener;
    }
}
