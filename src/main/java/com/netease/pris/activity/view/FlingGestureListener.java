/*
 * Turns touch gestures into paging and tap events for a FlingGallery by reading and writing its
 * shared swipe fields. onDown clears swipeStarted and scrollDirection. onScroll first offers the
 * move to the gallery's onFlingGesture; once the horizontal lock is held it drags the three page
 * slots by a clamped offset; otherwise it either takes the lock or, when vertical scrolling is
 * enabled, gives the gesture up. onFling asks for the next or previous page after a fast, long,
 * mostly horizontal swipe, and long press, single tap and double tap go to the gallery's
 * listeners.
 */
package com.netease.pris.activity.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
	
	final FlingGallery gallery;
	
	FlingGestureListener(final FlingGallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		gallery.swipeStarted = false;
		gallery.scrollDirection = 0;
		return false;
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		boolean result = false;

		// Only move events are handled; any other action returns false.
		if (e2.getAction() == MotionEvent.ACTION_MOVE) {

			if (gallery.onFlingGesture(e1, e2, distanceX, distanceY)) {
				result = true;
			} else if (gallery.swipeHorizontalLock) {
				// Limit the scroll to the speed of the page animation
				long currentTime = System.currentTimeMillis();
				// Caps the drag at the animation's speed: width 480 and duration 250 give 1920
				// px/s, so 50 ms after lastUpdateTime the drag is limited to 96 px.
				float pixelsPerSecond = (float)gallery.galleryWidth / (gallery.animationDuration/1000f);
				float timeSinceLastUpdate = (float)(currentTime - gallery.lastUpdateTime)/1000f;
				float pixelsPerUpdate = pixelsPerSecond * timeSinceLastUpdate;
				// The total drag since the first down event, positive when the finger has moved
				// left.
				float scrollOffset = e1.getX() - e2.getX();
				if (scrollOffset < pixelsPerUpdate * -1) {
					scrollOffset = pixelsPerUpdate * -1;
				}
				else if (scrollOffset > pixelsPerUpdate) {
					scrollOffset = pixelsPerUpdate;
				}
				// scrollFraction is the current slot's scroll position, recorded when the lock is
				// taken in the last branch below.
				int offset = Math.round(gallery.scrollFraction+scrollOffset);
				// Without wrap-around, dragging toward next on the last page, or toward previous
				// on the first page, is held at 0.
				if(!gallery.galleryCircular) {
					if (gallery.currentPosition == gallery.getLastPosition() && scrollOffset > 0) {
						if (offset > 0) {
							offset = 0;
						}
					} else if (gallery.currentPosition == gallery.getFirstPosition() && scrollOffset < 0) {
						if (offset < 0) {
							offset = 0;
						}
					}
				}
				// The drag never exceeds one gallery width in either direction.
				if (offset >= gallery.galleryWidth) {
					offset = gallery.galleryWidth;
				} else if (offset <= gallery.galleryWidth * -1) {
					offset = gallery.galleryWidth * -1;
				}

				// Update
				for (int i = 0; i < 3; i++) {
					// While dragging toward the previous page the next slot stays put, and the
					// reverse; with scrollOffset exactly 0 no slot moves.
					if ((scrollOffset < 0 && i != gallery.getNextViewNumber(gallery.currentViewNumber)) || (scrollOffset > 0 && i != gallery.getPreviousViewNumber(gallery.currentViewNumber))) {
						gallery.views[i].scrollToOffset(offset, 0, gallery.currentViewNumber);
					}
				}
				result = true;
			} else if (gallery.verticalScrollEnabled) {
				// Once a vertical drag has passed touchSlop, later moves return false while
				// swipeEnded stays set.
				if (gallery.swipeEnded) {
					return result;
				} else if (isHorizontalDrag(e1, e2, distanceY)) {
					gallery.swipeEnded = false;
					gallery.swipeHorizontalLock = true;
					gallery.swipeStarted = false;
					result = true;
				} else {
					
					// Measured from downY, which isHorizontalDrag resets whenever the vertical
					// direction reverses.
					final int vertDistance = Math.abs((int)(e2.getY()-gallery.downY));
					if (vertDistance > gallery.touchSlop) {
						gallery.swipeEnded = true;
						return result;
					}
					result = true;
				}
			} else {
				// Without vertical scrolling, the first move takes the lock and records the time
				// and starting scroll that the drag branch above uses.
				if (!gallery.swipeHorizontalLock) {
					gallery.swipeStarted = false;
					gallery.swipeHorizontalLock = true;
					gallery.scrollDirection = 0;
					gallery.lastUpdateTime = System.currentTimeMillis();
					gallery.scrollFraction = gallery.views[gallery.currentViewNumber].getScrollOffset();
				}
				result = true;
			}
		}

		return result;
	}
	
	/**
	 * Horizontal when the raw x travel passes touchSlop and the distance from downY is at most the
	 * distance from downX; e.g. 40 px across and 10 px down with slop 16.
	 */
	private boolean isHorizontalSwipe(MotionEvent e1, MotionEvent e2) {
		boolean result = false;

		final float x2 = e2.getX();
		final float y2 = e2.getY();
		final int horzDistance = Math.abs((int)(x2-gallery.downX));
		final int vertDistance = Math.abs((int)(y2-gallery.downY));
		
    	final int horzRawDistance = Math.abs((int)(e2.getX()-e1.getX()));
    	if (horzRawDistance > gallery.touchSlop) {
    		if (vertDistance <= horzDistance) {
				result = true;
    		}
    	}

	    return result;
	}
	
	/**
	 * Horizontal only when the raw x travel passes touchSlop and the vertical distance is strictly
	 * smaller than the horizontal distance; ties count as vertical.
	 */
	private boolean isHorizontalDrag(MotionEvent e1, MotionEvent e2, float distanceY) {
		boolean result = true;

		// If scrolling upwards then tracking is positive, otherwise down is
		// false
		boolean tracking = true;
		if (distanceY > 0) {
			tracking = true;
		} else {
			tracking = false;
		}

		// Check for change of tracking direction
		if (gallery.tracking != tracking) {
			gallery.tracking = tracking;
			gallery.downX = e2.getX();
			gallery.downY = e2.getY();
		}

		// Check for large y change
		final float x2 = e2.getX();
		final float y2 = e2.getY();
		final int horzDistance = Math.abs((int) (x2 - gallery.downX));
		final int vertDistance = Math.abs((int) (y2 - gallery.downY));

		// Check for the direction of the scroll
		final int horzRawDistance = Math.abs((int) (e2.getX() - e1.getX()));
		if (horzRawDistance > gallery.touchSlop) {
			if (vertDistance >= horzDistance) {
				result = false;
			}
		}

		else {
			result = false;
		}

		return result;
	}

	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {

		boolean result = false;
		
		if (isHorizontalSwipe(e1, e2)) {		

	    	final float xRawDiff = e2.getX() - e1.getX();
	    	final float yRawDiff = e2.getY() - e1.getY();			
				
	    	// A negative velocity is a leftward fling and requests the next page; it also needs
	    	// more than minSwipeDistance of leftward travel, and positive values mirror this for
	    	// the previous page.
	    	if (velocityX < 0 && (int)velocityX < -gallery.minFlingVelocity) {
	    		if (xRawDiff < -gallery.minSwipeDistance) {
	                gallery.requestNext();
	    			result = true;
	    		}
	    	}
	    	else if (velocityX > 0 && (int)velocityX > gallery.minFlingVelocity) {
	    		if (xRawDiff > gallery.minSwipeDistance) {
	                gallery.requestPrevious();
	    			result = true;
	    		}
	        }       	
	    }		
			
		return result;
	      		
	}

	@Override
	public void onLongPress(MotionEvent e) {
		gallery.scrollDirection = 0;
		if (null != gallery.longPressListener) {
			gallery.longPressListener.onLongPress(e);
		}
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// The listener's answer is returned; with no listener set, the tap is reported unhandled.
		gallery.scrollDirection = 0;
		if (null != gallery.singleTapListener) {
			return gallery.singleTapListener.onSingleTap();
		}
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		boolean result = false;
		if (null != gallery.doubleTapListener) {
			result = gallery.doubleTapListener.onDoubleTap();
		}
		// The default handler runs only when no listener is set or the listener returned false.
		if (!result) {
			result = super.onDoubleTap(e);
		}
		return result;
	}			
}
