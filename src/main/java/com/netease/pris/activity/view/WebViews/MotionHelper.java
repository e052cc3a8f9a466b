/*
 * Tracks one touch gesture so a view can tell scrolls from flings. onStartTouchEvent feeds each
 * event it receives to a VelocityTracker and records the ACTION_DOWN point. onEndTouchEvent
 * records the latest move point, or on up or cancel recycles the tracker and zeroes every stored
 * point. The delta, scroll and fling queries read those stored points and the tracker, so fling
 * queries must run before onEndTouchEvent handles ACTION_UP, or they return NONE. Thresholds are
 * scaled by screen density once, at construction.
 */
package com.netease.pris.activity.view.WebViews;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class MotionHelper {
	public static enum FlingDirection {
		NONE, LEFT, RIGHT, UP, DOWN
	}

	/**
	 * These base values are density-independent and are converted to pixels in init.
	 */
	private int SNAP_VELOCITY = 1000;
	private int SWIP_MIN_DISTANCE = 80;

	private final Context mContext;

	private VelocityTracker velocityTracker = null;
	private float lastMotionX = 0.0F;
	private float lastMotionY = 0.0F;
	private float startMotionX = 0.0F;
	private float startMotionY = 0.0F;

	private float touchSlop;
	private int maximumFlingVelocity;

	private int mSwipeMinDistance = 0;

	public MotionHelper(Context context) {
		mContext = context;

		init();
	}

	private void init() {
		ViewConfiguration configuration = ViewConfiguration.get(mContext);
		touchSlop = configuration.getScaledTouchSlop();
		maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();

		// For example, density 2.0 turns SNAP_VELOCITY into 2000 px/s and the minimum swipe into
		// 160 px. SNAP_VELOCITY is overwritten in place, so init runs only from the constructor.
		float mFactor = mContext.getResources().getDisplayMetrics().density;
		SNAP_VELOCITY = (int) (SNAP_VELOCITY * mFactor);
		mSwipeMinDistance = (int) (SWIP_MIN_DISTANCE * mFactor);
	}

	public int getSwipeMinDistance() {
		return mSwipeMinDistance;
	}

	/**
	 * The result is positive when the finger has moved left since the last recorded move, and
	 * truncated to int.
	 */
	public int getDeltaX(MotionEvent ev) {
		return (int) (lastMotionX - ev.getX());
	}

	public int getDeltaY(MotionEvent ev) {
		return (int) (lastMotionY - ev.getY());
	}

	/**
	 * This compares against the ACTION_DOWN point, not the last move, so it measures total travel
	 * in the gesture.
	 */
	public boolean getDidScrollX(MotionEvent ev) {
		int xDiff = (int) Math.abs(ev.getX() - startMotionX);
		return (xDiff > touchSlop);
	}

	public boolean getDidScrollY(MotionEvent ev) {
		int yDiff = (int) Math.abs(ev.getY() - startMotionY);
		return (yDiff > touchSlop);
	}

	public int getDistanceY(MotionEvent ev) {
		return (int) (ev.getY() - startMotionY);
	}

	public FlingDirection getXFlingDirection() {
		FlingDirection result = FlingDirection.NONE;
		if (velocityTracker != null) {
			// Velocity is computed in pixels per second and capped at the system maximum. A
			// positive X above SNAP_VELOCITY means rightward movement.
			velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);
			float velocityX = velocityTracker.getXVelocity();
			if (velocityX > SNAP_VELOCITY) {
				result = FlingDirection.RIGHT;
			} else if (velocityX < -SNAP_VELOCITY) {
				result = FlingDirection.LEFT;
			}
		}
		return result;
	}

	public FlingDirection getYFlingDirection() {
		FlingDirection result = FlingDirection.NONE;
		if (velocityTracker != null) {
			velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);
			float velocityY = velocityTracker.getYVelocity();
			if (velocityY > SNAP_VELOCITY) {
				result = FlingDirection.DOWN;
			} else if (velocityY < -SNAP_VELOCITY) {
				result = FlingDirection.UP;
			}
		}
		return result;
	}

	public float getTouchSlop() {
		return touchSlop;
	}

	/**
	 * Zeroing the points means a following getDeltaX measures from 0 until the next ACTION_DOWN or
	 * move.
	 */
	public void onEndTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			lastMotionX = 0.0F;
			lastMotionY = 0.0F;
			startMotionX = 0.0F;
			startMotionY = 0.0F;
			break;
		case MotionEvent.ACTION_MOVE:
			lastMotionX = event.getX();
			lastMotionY = event.getY();
			break;
		default:
			break;
		}
	}

	public void onStartTouchEvent(MotionEvent event) {
		// The tracker is obtained lazily and lives across events until up or cancel recycles it.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			startMotionX = event.getX();
			startMotionY = event.getY();
			lastMotionX = startMotionX;
			lastMotionY = startMotionY;
			break;
		default:
			break;
		}
	}
}
