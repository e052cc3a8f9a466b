/*
 * Reaches the multi-pointer parts of MotionEvent through reflection, so the class loads even where
 * those fields and methods are absent. The static initializer reads the pointer action constants
 * and looks up getX(int), getY(int), getPressure(int) and getPointerCount(); only if every lookup
 * succeeds is the multitouch flag set. Each accessor checks that flag and throws RuntimeException
 * when it is false, so callers should check isMultitouchAvailable first. getPointDistance and
 * getPointMiddle build on getX and getY for the first two pointers.
 */
package jp.co.welvimex.android.epubviewer.libs.zoomview;

import android.graphics.PointF;
import android.util.FloatMath;
import android.view.MotionEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MotionEventExt {
	// Methods
	private static Method mGetX_int = null;
    private static Method mGetY_int = null;

    private static Method mGetPressure_int = null;
    private static Method mGetPointerCount_void = null;

	/**
	 * Written only by the static initializer; true means every constant and method lookup finished
	 * without an exception.
	 */
	private static boolean mIsMultitouchAvailable = false;

	/**
	 * Each constant stays -1 when lookup failed before it was read, but values read before a later
	 * failure are kept, so test isMultitouchAvailable rather than comparing with -1.
	 */
	public static final int ACTION_POINTER_1_DOWN;
	public static final int ACTION_POINTER_2_DOWN;
	public static final int ACTION_POINTER_3_DOWN;
	public static final int ACTION_POINTER_1_UP;
	public static final int ACTION_POINTER_2_UP;
	public static final int ACTION_POINTER_3_UP;
	
	public static final int ACTION_POINTER_DOWN;
	public static final int ACTION_POINTER_UP;
	
	public static final int ACTION_MASK;
	
	static {
		// Java requires a static final field to be assigned exactly once, so the try block fills
		// locals and the fields are set once after it.
		int action_pointer_1_down = -1;
		int action_pointer_2_down = -1;
		int action_pointer_3_down = -1;
		int action_pointer_1_up = -1;
		int action_pointer_2_up = -1;
		int action_pointer_3_up = -1;
		int action_pointer_down = -1;
		int action_pointer_up = -1;
		
		int action_mask = -1;
		
		try {
		    action_pointer_1_down = MotionEvent.class.getField("ACTION_POINTER_1_DOWN").getInt(null);
            action_pointer_2_down = MotionEvent.class.getField("ACTION_POINTER_2_DOWN").getInt(null);
            action_pointer_3_down = MotionEvent.class.getField("ACTION_POINTER_3_DOWN").getInt(null);
            action_pointer_1_up = MotionEvent.class.getField("ACTION_POINTER_1_UP").getInt(null);
            action_pointer_2_up = MotionEvent.class.getField("ACTION_POINTER_2_UP").getInt(null);
            action_pointer_3_up = MotionEvent.class.getField("ACTION_POINTER_3_UP").getInt(null);
            action_pointer_down = MotionEvent.class.getField("ACTION_POINTER_DOWN").getInt(null);
            action_pointer_up = MotionEvent.class.getField("ACTION_POINTER_UP").getInt(null);
            
            action_mask = MotionEvent.class.getField("ACTION_MASK").getInt(null);
            
            mGetX_int = MotionEvent.class.getMethod("getX", new Class[]{int.class});
            mGetY_int = MotionEvent.class.getMethod("getY", new Class[]{int.class});

            mGetPressure_int = MotionEvent.class.getMethod("getPressure", new Class[]{int.class});
            mGetPointerCount_void = MotionEvent.class.getMethod("getPointerCount", new Class[]{});
            
            mIsMultitouchAvailable = true;
        } catch (Exception e) {
            mIsMultitouchAvailable = false;
        }
		
		ACTION_POINTER_1_DOWN = action_pointer_1_down;
		ACTION_POINTER_2_DOWN = action_pointer_2_down;
		ACTION_POINTER_3_DOWN = action_pointer_3_down;
		ACTION_POINTER_1_UP = action_pointer_1_up;
		ACTION_POINTER_2_UP = action_pointer_2_up;
		ACTION_POINTER_3_UP = action_pointer_3_up;
		ACTION_POINTER_DOWN = action_pointer_down;
		ACTION_POINTER_UP = action_pointer_up;
		ACTION_MASK = action_mask;
	}
	
	public static boolean isMultitouchAvailable() {
	    return mIsMultitouchAvailable;
	}
	
	/**
	 * Returns the x coordinate of the pointer at pointerIndex. invoke boxes the float result,
	 * which is unwrapped here; an exception thrown by MotionEvent itself arrives as
	 * InvocationTargetException and is rethrown wrapped in a RuntimeException.
	 */
	public static float getX(MotionEvent motionEvent, int pointerIndex) {
	    if (!mIsMultitouchAvailable || mGetX_int == null) {
	        throw new RuntimeException("No such method:getX");
	    }
	    try {
	        Float ret = (Float)mGetX_int.invoke(motionEvent, pointerIndex);
	        return (Float)ret.floatValue();
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Invocation failed", e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Invocation failed", e);
        }
	}
	
	/**
	 * Same pattern as getX, returning the y coordinate.
	 */
	public static float getY(MotionEvent motionEvent, int pointerIndex) {
	    if (!mIsMultitouchAvailable || mGetY_int == null) {
            throw new RuntimeException("No such method:getY");
        }
        try {
            Float ret = (Float)mGetY_int.invoke(motionEvent, pointerIndex);
            return (Float)ret.floatValue();
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Invocation failed", e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Invocation failed", e);
        }
	}
	
    /**
     * Same pattern as getX, returning the pressure of the pointer at pointerIndex.
     */
    public static float getPressure(MotionEvent motionEvent, int pointerIndex) {
        if (!mIsMultitouchAvailable || mGetPressure_int == null) {
            throw new RuntimeException("No such method:getPressure");
        }
        try {
            Float ret = (Float)mGetPressure_int.invoke(motionEvent, pointerIndex);
            return (Float)ret.floatValue();
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Invocation failed", e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Invocation failed", e);
        }
    }

    /**
     * Returns the number of pointers in the event; the boxed Integer from invoke is unwrapped.
     */
    public static int getPointerCount(MotionEvent motionEvent) {
        if (!mIsMultitouchAvailable || mGetPointerCount_void == null) {
            throw new RuntimeException("No such method:getPointerCount");
        }
        try {
            Integer ret = (Integer)mGetPointerCount_void.invoke(motionEvent);
            return (int)ret;
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Invocation failed", e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Invocation failed", e);
        }
    }

    /**
     * MotionEvent#getPointerCount() >= 2 の中2点の距離を算出
     */
	public static float getPointDistance(MotionEvent motionEvent) {
	    if (!mIsMultitouchAvailable) {
	        throw new RuntimeException("Multi touch is not available");
	    }
	    // Only pointers 0 and 1 are used, so any further pointers are ignored. Pointers at (0,0)
	    // and (3,4) give sqrt(9+16) = 5.
	    float x = getX(motionEvent, 1) - getX(motionEvent, 0);
        float y = getY(motionEvent, 1) - getY(motionEvent, 0);
        return FloatMath.sqrt(x * x + y * y);
	}
	
	/**
     * MotionEvent#getPointerCount() >= 2の中2点の中心点を算出
     */
    public static PointF getPointMiddle(MotionEvent motionEvent) {
        if (!mIsMultitouchAvailable) {
            throw new RuntimeException("Multi touch is not available");
        }

        // Averages pointers 0 and 1; pointers at (0,0) and (4,6) give (2,3).
        float x = getX(motionEvent, 0) + getX(motionEvent, 1);
        float y = getY(motionEvent, 0) + getY(motionEvent, 1);

        return new PointF(x / 2f, y / 2f);
    }

   
}
