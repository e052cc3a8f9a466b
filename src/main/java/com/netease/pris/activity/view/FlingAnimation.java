package com.netease.pris.activity.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

//usign animation for smooth page flinging
class FlingAnimation extends Animation{
	private int currentOffset = -1;
	private boolean animating = false;
	
	final FlingGallery gallery;
	
	private int page = 0;                  // Page that needs to be scrolled into view
	private int startOffset = 0;           // Starting offset of the fling
	private int targetOffset = 0;          // Ending offset of the fling
	private int distance = 0;              // Distance between starting and ending points

	public FlingAnimation(final FlingGallery gallery) {
		this.gallery = gallery;
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Clamps interpolators that overshoot past 1.
		final float value = interpolatedTime > 1.0f ? 1.0f : interpolatedTime;
		// For example, startOffset -200, distance 200 at 0.5 gives -100.
		currentOffset = (int)(distance*value)+startOffset;
		for (int i = 0; i < 3; i++) {
			// Leaves the slot on the far side of travel where it is. With distance 0, neither test
			// passes and no slot moves.
			if ((distance > 0 && i != gallery.getNextViewNumber(page))
				|| (distance < 0 && i != gallery.getPreviousViewNumber(page))) {
				gallery.views[i].scrollToOffset(currentOffset, 0, page);
			}
		}
	}
	
	private void finishFling() {
		int incoming;
		int incoming_position;
		int outgoing;
		if (distance > 0) {
			incoming = gallery.getNextViewNumber(page);
			incoming_position = gallery.getNextPosition(gallery.currentPosition);
			outgoing = gallery.getPreviousViewNumber(page);
		} else {
			incoming = gallery.getPreviousViewNumber(page);
			incoming_position = gallery.getPreviousPosition(gallery.currentPosition);
			outgoing = gallery.getNextViewNumber(page);
		}
		
		// Order matters: drift notices go out and the incoming slot is rebound first, then all
		// slots scroll to the target, and only then is onSettle sent.
		gallery.views[page].onDrift(page);
		if (gallery.views[incoming].getPosition() != incoming_position) {
			gallery.views[incoming].bindPosition(incoming_position);
		}
		// When incoming and outgoing are the same slot, its outgoing drift notice is skipped.
		if (incoming != outgoing) {
			gallery.views[outgoing].onDrift(page);
		}
		
		// Show the final resting position	
		gallery.views[0].scrollToOffset(targetOffset, 0, page);
		gallery.views[1].scrollToOffset(targetOffset, 0, page);
		gallery.views[2].scrollToOffset(targetOffset, 0, page);
		
		// Allow view to perform operations after settling
		gallery.views[0].onSettle(page);
		gallery.views[1].onSettle(page);
		gallery.views[2].onSettle(page);
		
		// We're done animating
		animating = false;
		
		if (null != gallery.pageListener) {
			gallery.pageListener.onPageSelected(gallery.currentPosition);
		}
		
		// Ensure we get a call to invalidate
		if (null != gallery.handler) {
			gallery.handler.sendEmptyMessage(100);
		}
	}
	
	@Override
	public boolean getTransformation(long currentTime, Transformation outTransformation) {
		
		// Stops early when a new swipe starts, a horizontal drag holds the lock, or the offset
		// reaches 0. finishFling runs on every stop.
		final boolean more = super.getTransformation(currentTime, outTransformation);
		if (!more || gallery.swipeStarted || gallery.swipeHorizontalLock || currentOffset == 0) {
			finishFling();
			return false;
		}
		
		return true;
	}

}
