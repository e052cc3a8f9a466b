/*
 * Turns raw touches into pan and pinch-zoom on an ImageViewTouch. A down starts DRAG mode, and
 * each move pans by the finger delta. A second finger more than 10 pixels away switches to ZOOM
 * and fixes the midpoint; each move then zooms by the ratio of the new finger spacing to the last
 * one. Zoom steps run through a Handler and then notify the listener. Any up, pointer-up or cancel
 * resets the mode to 0, so lifting one of two fingers stops all movement until the next down.
 */
package com.netease.imageex.touch;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.util.FloatMath;
import android.view.MotionEvent;

import com.netease.imageex.ImageViewTouch;

public class TouchGestureDetector {
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private int mode = 0;
	private PointF lastPoint = new PointF();
	PointF midPoint = new PointF();
	private float lastSpacing = 1;
	private float scale = 0;
	ImageViewTouch view;
	private Handler  handler;
	OnZoomListener listener;
	public TouchGestureDetector(Context context, ImageViewTouch view){
		this.view = view;
		// A no-argument Handler binds to the constructing thread's looper, so zoom steps run on
		// that thread.
		handler = new Handler();
	}
	public void setListener(OnZoomListener listener){
		this.listener = listener;
	}
	public boolean onTouchEvent(MotionEvent event) {
		MotionEventWrapper wEvent = MotionEventWrapper.wrap(event);
		int action = wEvent.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			handleDown(wEvent);
		} else if (action == MotionEventWrapper.actionPointerDown) {
			handlePointerDown(wEvent);
		} else if (action == MotionEvent.ACTION_UP
				|| action == MotionEventWrapper.actionPointerUp
				|| action == MotionEvent.ACTION_CANCEL) {
			mode = 0;
		} else if (action == MotionEvent.ACTION_MOVE) {
			handleMove(wEvent);
		}
		// Every event is consumed, including ones that change nothing.
		return true;
	}
	
	private void handleDown(MotionEventWrapper event){		
		lastPoint.set(event.getX(), event.getY());
		mode = DRAG;
		scale = 0;
	}
	private void handlePointerDown(MotionEventWrapper event){
		lastSpacing = spacing( event);
		if (lastSpacing > 10) {
			midPointOf(midPoint, event);
			mode = ZOOM;
		}
	}
	private void handleMove(MotionEventWrapper event){		
		if (mode == DRAG) {
			view.translateBy( event.getX() - lastPoint.x, event.getY() - lastPoint.y);
			lastPoint.set( event.getX(), event.getY());
		} else if (mode == ZOOM) {
			float newSpacing = spacing(event);
			if (newSpacing > 10f) {
				 // Example: a spacing change from 100 to 120 gives 1.2; at a view scale of 2 the
				 // target becomes 2.4 about the midpoint. Because zoom is final, the posted step
				 // uses this ratio even if a later move changes scale.
				 final float zoom = scale = newSpacing / lastSpacing ;
				 handler.post(new Runnable(){
						@Override
						public void run() {									
							view.zoomTo(zoom * view.getScale(), midPoint.x, midPoint.y);
							if(listener != null)
								listener.onZoomed();
						}
					});				
				// Kept only above the threshold, so fingers that nearly meet and spread again are
				// measured against the last spacing that zoomed.
				lastSpacing = newSpacing;
			}
		}
	}
	
	private float spacing(MotionEventWrapper event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	private void midPointOf(PointF point, MotionEventWrapper event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
}
