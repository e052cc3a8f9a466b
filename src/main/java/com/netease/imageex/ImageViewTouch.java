/*
 * Image view that, once gestures are enabled, sends every touch to a TouchGestureDetector for
 * one-finger panning and two-finger zoom, and otherwise falls back to the base class's touch
 * handling. The detector calls back into translateBy and the inherited zoom methods.
 */
package com.netease.imageex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.netease.image.video.ImageViewTouchBase;
import com.netease.imageex.touch.OnZoomListener;
import com.netease.imageex.touch.TouchGestureDetector;

public class ImageViewTouch extends ImageViewTouchBase {
	private TouchGestureDetector gestureDetector;
	private boolean gestureEnabled = false;

	public ImageViewTouch(Context context) {
		super(context);
		init();
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
	}

	/**
	 * Each enable builds a new detector, which drops any zoom listener set earlier, so call
	 * setOnImageZoomCb after this.
	 */
	public void setGestureEnabled(boolean enabled) {
		gestureEnabled = enabled;
		if (gestureEnabled)
			gestureDetector = new TouchGestureDetector(getContext(), this);
	}

	public void setEnableTrackballScroll(boolean enableTrackballScroll) {
		// trackball scrolling is ignored
	}

	public void translateBy(float dx, float dy) {
		super.panBy(dx, dy);
		this.center(true, true);
	}

	public void setOnImageZoomCb(OnZoomListener onZoom) {
		if (gestureEnabled && gestureDetector != null)
			gestureDetector.setListener(onZoom);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureEnabled && gestureDetector != null ? gestureDetector
				.onTouchEvent(event) : super.onTouchEvent(event);
	}
}
