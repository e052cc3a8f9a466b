/*
 * TextView that refuses touch gestures starting in a strip at its right edge as wide as 22% of the
 * screen width. Declining ACTION_DOWN means this view gets no further events of that gesture, so
 * they go elsewhere.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.netease.pris.image.DeviceUtils;

public class InterceptTouchTextView extends TextView {

	private Rect touchRect = new Rect();
	private int interceptWidth = 0;
	
	public InterceptTouchTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// On a 1080 px wide screen the strip is (int)(1080 * 0.22) = 237 px wide.
		interceptWidth = (int)(DeviceUtils.getScreenSize(context)[0] * 0.22f);
	}

	public InterceptTouchTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}


	public InterceptTouchTextView(Context context) {
		this(context, null, 0);
	}

	@Override
    public boolean onTouchEvent(MotionEvent event) {
		final float x = event.getX();
    	final float y = event.getY();
    	int action = event.getAction() & MotionEvent.ACTION_MASK;
    	getDrawingRect(touchRect);
    	// The drawing rect includes scroll offsets, and the strip is measured back from its right
    	// side.
    	touchRect.right = touchRect.right - interceptWidth;

    	// touches that start in the right-hand strip are not handled here
    	if (action == MotionEvent.ACTION_DOWN) {
    		if (x > touchRect.right) {
    			return false;
    		} 
    	} 
	
        return super.onTouchEvent(event);
    }

}
