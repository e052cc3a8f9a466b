/*
 * Turns raw touch events into pan and pinch-zoom calls on a ZoomController. One finger pans by the
 * movement since the previous event; a second finger more than 10 pixels away switches to zoom
 * with the focus fixed at the midpoint, and later moves post scale ratios through a Handler. Once
 * the controller reports blocked during a move, moves are ignored until the gesture ends.
 */
package com.netease.comic.zoom;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.util.FloatMath;
import android.view.MotionEvent;

import com.netease.imageex.touch.MotionEventWrapper;

public class ScaleGestureHandler {
	// 简单点，这里只支持缩放和滚动(没有长按事件，也没有移动到边界后，翻页事件)
	private static final int IDLE = 0;
	private static final int ZOOM = 2;
	private static final int PAN = 1;
	private int mode = IDLE;
	ZoomController controller;
	private PointF lastPoint = new PointF();
	PointF focusPoint = new PointF();
	private float lastDistance = 1.0f;
	/**
	 * Set during a move while the controller is blocked and cleared only on pointer up, so the
	 * rest of that gesture does nothing even if the block lifts.
	 */
	private boolean scaleLocked;
	private Handler handler;

	public ScaleGestureHandler(Context context, ZoomController controller) {
		this.controller = controller;
		this.handler = new Handler();
	}

	public boolean onTouchEvent(MotionEvent event) {
		MotionEventWrapper wMotionEvent = MotionEventWrapper.wrap(event);
		final int action = wMotionEvent.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			onPointerDown(wMotionEvent);
		} else if (action == MotionEventWrapper.actionPointerDown) {
			onSecondPointerDown(wMotionEvent);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEventWrapper.actionPointerUp
				|| action == MotionEvent.ACTION_CANCEL) {
			onPointerUp();
		} else if(action == MotionEvent.ACTION_MOVE) {
			onPointerMove(wMotionEvent);
		}
		return true;
	}

	public void onPointerDown(MotionEventWrapper event) {
		mode = PAN;
		lastPoint.set(event.getX(), event.getY());
	}

	/**
	 * With fingers 10 or fewer apart the mode stays PAN, yet lastDistance still takes that
	 * spacing.
	 */
	public void onSecondPointerDown(MotionEventWrapper event) {
		lastDistance = spacing(event);
		if (lastDistance > 10f) {
			midpoint(focusPoint, event);
			mode = ZOOM;
		}
	}

	public void onPointerMove(MotionEventWrapper event) {
		if (controller.isBlocked()) {
			scaleLocked = true;
		}
		if (!scaleLocked) {
			if (mode == PAN) {
				controller.moveBy(event.getX() - lastPoint.x, event.getY() - lastPoint.y);
				lastPoint.set(event.getX(), event.getY());
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					// Each ratio is against the previous event, so steps compound: 100 to 120
					// posts 1.2, then 120 to 132 posts 1.1.
					final float scale = newDist / lastDistance;
					handler.post(new ScaleRunnable(this, scale));
					lastDistance = newDist;
				}
			}
		}
	}

	private float spacing(MotionEventWrapper event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	private void midpoint(PointF point, MotionEventWrapper event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Removes pending scale runnables so none run after release.
	 */
	public void release() {
		controller = null;
		if(handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	/**
	 * Lifting any finger ends the gesture, so after one of two fingers lifts the other does not
	 * pan until a new ACTION_DOWN. The last zoom focus is passed to scrollBy.
	 */
	public void onPointerUp() {
		mode = IDLE;
		if (!controller.isBlocked()) {
			controller.scrollBy(focusPoint.x, focusPoint.y);
		}
		scaleLocked = false;
	}
}
