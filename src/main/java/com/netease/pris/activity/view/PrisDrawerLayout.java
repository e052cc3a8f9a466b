package com.netease.pris.activity.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * DrawerLayout that catches any Throwable thrown while deciding whether to intercept a touch
 * event.
 */
public class PrisDrawerLayout extends DrawerLayout {

    public PrisDrawerLayout(Context context) {
        super(context);
    }

    public PrisDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrisDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean b = false;
        try {
            // On any error it logs the stack trace and returns false, so the event goes on to the
            // children instead of the drawer.
            b = super.onInterceptTouchEvent(ev);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return b;
    }

}
