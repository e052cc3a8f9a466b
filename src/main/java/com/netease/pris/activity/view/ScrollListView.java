/*
 * A ListView that tracks the movement of each touch gesture, summing step sizes from the last down
 * event. It stops intercepting for the rest of the gesture once horizontal movement dominates and
 * a single step exceeds the touch slop.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class ScrollListView extends ListView {
	
	private float totalDx;

	private float totalDy;

	private float downX;

	private float downY;
	
	private int touchSlop = 0;
	
	boolean intercepting = false;
	
	public ScrollListView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public ScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public ScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
		touchSlop = viewConfiguration.getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean intercepted = false;
		float x = event.getX();
		float y = event.getY();
		float dx = 0;
		float dy = 0;
		
		// downX and downY are replaced on each move, so dx and dy are step sizes, not distances
		// from the first touch. A move that sets intercepting returns false. Other moves fall
		// through to the up and cancel cases, which return false once intercepting is set and
		// otherwise defer to ListView. With a slop of 8, a step of (10,2) sets the flag, while two
		// steps of (5,1) keep deferring.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				totalDx = totalDy = 0;
				downX = x;
				downY = y;
				intercepting = false;
				intercepted = super.onInterceptTouchEvent(event);
				break;
			case MotionEvent.ACTION_MOVE:
				dx = Math.abs(x - downX);
				dy = Math.abs(y - downY);
				totalDx += dx;
				totalDy += dy;
				
				downX = x;
				downY = y;
				
				// Mostly horizontal drags are left to the child views
				if (totalDx > totalDy && dx > touchSlop) {
					intercepting = true;
					break;
				}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (intercepting) {
					break;
				}	
			default:
				intercepted = super.onInterceptTouchEvent(event);
				break;
		}
		return intercepted;
	}
	
}
