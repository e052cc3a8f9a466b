/*
 * Wraps a MotionEvent behind a single-pointer interface, probing once at class load whether the
 * platform MotionEvent has multi-touch methods. When it does, wrap returns the MultiTouchEvent
 * subclass instead. The static pointer action codes let callers compare actions without referring
 * to the platform constants directly.
 */
package com.netease.imageex.touch;

import java.lang.reflect.Field;

import android.view.MotionEvent;

public class MotionEventWrapper {
	protected MotionEvent  event;
	public static final boolean hasMultiTouch;
	public static final int actionPointerDown;
	public static final int actionPointerUp;
	// multi-touch support and pointer action codes are looked up via reflection
	static{
		boolean support = true;
		try{ 
			MotionEvent.class.getMethod("getPointerCount");
		}catch(Exception ex){
			support = false;
		}
		hasMultiTouch  = support;
		// These defaults are kept if the platform constants cannot be read by reflection.
		int _actionPointerDown = 5;
		int _actionPointerUp = 6;
		if(hasMultiTouch){
			try {
				Field fieldDown = MotionEvent.class.getField("ACTION_POINTER_DOWN");
				_actionPointerDown = fieldDown.getInt(null);
				Field fieldUp = MotionEvent.class.getField("ACTION_POINTER_UP");
				_actionPointerUp = fieldUp.getInt(null);
			}catch(Exception ex){
				
			}
		}
		actionPointerDown = _actionPointerDown;
		actionPointerUp = _actionPointerUp;
	}
	public MotionEventWrapper(MotionEvent event){
		this.event = event;
	}
	public static MotionEventWrapper wrap(MotionEvent event){
		return  hasMultiTouch ? new MultiTouchEvent(event) : new MotionEventWrapper(event);
	}
	public int getAction(){
		return event.getAction();
	}
	public float getX(){
		return event.getX();
	}
	public float getY(){
		return event.getY();
	}
	/**
	 * Without multi-touch, every indexed coordinate reads 0, so any spacing computed between two
	 * pointers is 0.
	 */
	public float getX(int idx){
    	return 0;
    }
    public float getY(int idx){
    	return 0;
    }
    public int getPointerCount(){
    	return 1;
    }
}
