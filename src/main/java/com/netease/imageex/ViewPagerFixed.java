/*
 * ViewPager whose touch handling catches any exception thrown by the base class, prints its stack
 * trace, and reports the event as neither handled nor intercepted.
 */
package com.netease.imageex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerFixed extends ViewPager{
	public ViewPagerFixed(Context context) {
		super(context);
	}
	public ViewPagerFixed(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@SuppressLint("ClickableViewAccessibility") @Override
	public boolean onTouchEvent(MotionEvent ev){
		boolean b = false;
		// If an exception is caught, b stays false and the pager does not claim the gesture.
		try {
			b = super.onTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;		
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev){
		boolean b = false;
		
			try {
				b = super.onInterceptTouchEvent(ev);
			} catch (Exception e) {
				e.printStackTrace();
			}		
		return b;
	}
}
