/*
 * Forwards indexed coordinates and the pointer count to the event, and strips the pointer-index
 * bits from the action.
 */
package com.netease.imageex.touch;

import android.view.MotionEvent;

public class MultiTouchEvent extends MotionEventWrapper{
	public MultiTouchEvent(MotionEvent event) {
		super(event);
	}
	@Override
	public int getAction(){
		// Masking turns a second finger's down event into the plain pointer-down code.
		return event.getAction() &MotionEvent.ACTION_MASK;
	}
	@Override
	public float getX(int idx){
    	return event.getX(idx);
    }
    @Override
    public float getY(int idx){
    	return event.getY(idx);
    }
    @Override
    public int getPointerCount(){
    	return event.getPointerCount();
    }
}
