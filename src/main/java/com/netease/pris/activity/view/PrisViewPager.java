/*
 * Pager that wraps touch handling and interception in a try block; any Exception from the base
 * pager is printed, and the event is reported as not handled (false) instead of being thrown to
 * the caller.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PrisViewPager extends ViewPager {

    public PrisViewPager(Context context) {
        super(context);
    }

    public PrisViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean temp = false;
        try {
            temp = super.onTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean temp = false;
        try {
            temp = super.onInterceptTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp;
    }
}
