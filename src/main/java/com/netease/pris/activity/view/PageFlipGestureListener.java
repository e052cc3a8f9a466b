/*
 * Forwards GestureDetector callbacks to the owning PageFlipView. A touch-down stops any running
 * scroll, and fling, scroll and confirmed single tap go to the view's matching methods. Double tap
 * switches zoom between 1.0 and 1.5 by writing scale and offsets straight into the view's
 * package-level fields. It then requests a layout so that onLayout applies them.
 */
package com.netease.pris.activity.view;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class PageFlipGestureListener extends GestureDetector.SimpleOnGestureListener {
	final PageFlipView parent;

	PageFlipGestureListener(PageFlipView parent) {
		this.parent = parent;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return parent.stopScroll(e);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return parent.onFling(e1, e2, velocityX, velocityY);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return parent.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return parent.onSingleTap(e);
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		float scaleMiddle = 1.0f;
		if (parent.scale == 1.0f) {
			parent.scale = scaleMiddle = 1.5f;
		} else if (parent.scale > 1.0f) {
			float scal = parent.scale;
			parent.scale = 1.0f;
			scaleMiddle = parent.scale / scal;
		}
		View view = parent.pageViews.get(parent.currentIndex);
		if (view != null) {
			if (scaleMiddle == 1.5f) {
				int px = (int) e.getX() - (view.getLeft() + parent.offsetX);
				int py = (int) e.getY() - (view.getTop() + parent.offsetY);
				// Keeps the tapped point fixed on screen while the page grows: with px = 100 from
				// the page's left edge, offsetX changes by 100 - 150 = -50.
				parent.offsetX += px - px * scaleMiddle;
				parent.offsetY += py - py * scaleMiddle;
			} else {
				// Zooming out: scaleMiddle is 1/oldScale (for example 1/1.5 ≈ 0.667). The shrunken
				// width is centred horizontally and the vertical offset is dropped.
				parent.offsetX = (int) ((parent.getWidth() - scaleMiddle
						* view.getWidth()) / 2.0f)
						- view.getLeft();
				parent.offsetY = 0;
			}
			parent.requestLayout();
		}
		return true;
	}
}
