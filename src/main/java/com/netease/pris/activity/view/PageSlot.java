package com.netease.pris.activity.view;

import android.view.View;
import android.widget.FrameLayout;

import com.netease.b.subscribe.GifViewUtils;

/**
 * One of the gallery's slots. It hosts a page view in its own content frame, and knows its slot
 * index and bound data position.
 */
public  class PageSlot
{
    private FrameLayout emptyFrame;
	private FrameLayout contentFrame;
	private FrameLayout parentFrame;
	private View currentView;
	private int index; // Index is a clockwise view number starting at zero and ranging to the number of views in the flipper
	private int position;
	
	final FlingGallery gallery;
	
	public PageSlot(final FlingGallery gallery, int index, FrameLayout parentFrame) {		
		this.gallery = gallery;
		this.emptyFrame = null;
		this.contentFrame = null;
		this.currentView = null;
		this.index = index;
		this.parentFrame = parentFrame;
		// Create our empty frame that we will return if no view exists
		this.emptyFrame = new FrameLayout(gallery.context);
		this.emptyFrame.setLayoutParams(new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.FILL_PARENT, android.widget.LinearLayout.LayoutParams.FILL_PARENT));
		// Create the layout frame that will hold our content layouts
		this.contentFrame = new FrameLayout(gallery.context);
		this.contentFrame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		// Only the content frame is attached here. The empty frame is added when an out-of-range
		// position is bound.
		this.parentFrame.addView(this.contentFrame);
	}
	
	// Call when this slot should no longer be used
	public void recycle() {
		if (null != this.emptyFrame) {
			this.emptyFrame.removeAllViews();
		}
		if (null != this.contentFrame) {
    		this.contentFrame.removeAllViews(); 
    	}
    	// Stops GIF playback and sends onRelease before the reference is dropped.
    	if (null != this.currentView) {
			GifViewUtils.stopGifAnimations(this.currentView);
    		onDetach();
    		this.currentView = null;
    	}
	}

	// Call when the current content view should animate a flip to a new object
	public void onPageOffset(int offset) {
		// Lifecycle calls reach only views implementing PageLifecycle. The empty frame is a plain
		// FrameLayout, so it gets none.
		if (null != this.currentView && this.currentView instanceof PageLifecycle) {
			((PageLifecycle)this.currentView).onPreview(offset);
		}
	}
	
	public synchronized void onStartSliding(int height) {
		if (null != this.currentView && this.currentView instanceof PageLifecycle) {
			((PageLifecycle)this.currentView).onSlideStart(height);
		}
	}
	
	public void onScrollPartial(int currentPage, int targetPage) {
		if (null != this.currentView && this.currentView instanceof PageLifecycle) {
			((PageLifecycle)this.currentView).onSlide(currentPage, targetPage);
		}
	}
	
	/**
	 * onDrift forwards to onSettleStep, and onSettle to onDriftStep.
	 */
	public void onDrift(int targetPage) {
		if (null != this.currentView && this.currentView instanceof PageLifecycle) {
			((PageLifecycle)this.currentView).onSettleStep(targetPage);
		}
	}
	
	public void onSettle(int targetPage) {
		if (null != this.currentView && this.currentView instanceof PageLifecycle) {
			((PageLifecycle)this.currentView).onDriftStep(targetPage);
		}		
	}	
	
	public void onDetach() {
		if (null != this.currentView && this.currentView instanceof PageLifecycle) {
			((PageLifecycle)this.currentView).onRelease();
		}
	}

	public void setActionCallback(final ActionResponseCallback callback) {
		// A null callback leaves any callback the view already had in place.
		if (null != callback && null != this.currentView && this.currentView instanceof ActionResponsive) {
			((ActionResponsive)this.currentView).setGalleyActionResponseCallback(callback);
		}
	}
	
	public int getPosition() {
		return this.position;
	}	
	
	public int getScrollOffset() {		
		return this.contentFrame.getScrollX();
	}
	
	public View getCurrentView() {
		return currentView;
	}
	
	public void scrollToOffset(int scrollOffset, int scrollY, int page) {
		// Adds this slot's base offset for the page to the shared scroll offset.
		final int viewScrollPosition = gallery.computeViewOffset(this.index, page);
		final int absolutePosition = viewScrollPosition + scrollOffset;
		this.contentFrame.scrollTo(absolutePosition, scrollY);
	}
	
	/**
	 * Out-of-range positions show the empty frame. Otherwise the adapter's view is used, and the
	 * empty frame is never passed to it for reuse. With no adapter, the old view stays but has
	 * already been detached.
	 */
	public synchronized void bindPosition(int position) {
		this.position = position;
		
		// Detach current content view	
		View previousView = this.currentView;	
		onDetach();
		
		// Get the view for the content view
		if (null != gallery.adapter) {
			// Get the view from the adapter if is a valid load position 
			if (position < gallery.getFirstPosition() || position > gallery.getLastPosition()) {
				this.currentView = this.emptyFrame;
			} else {
				if (currentView == emptyFrame) {
					currentView = gallery.adapter.getView(position, null, this.contentFrame);
				} else {
					currentView = gallery.adapter.getView(position, currentView, this.contentFrame);
				}
			}
		}
		
        // The content frame changes only when the view itself changes, so a reused view stays
        // attached.
        if (previousView != currentView) {
        	// Remove and old view
        	if (null != previousView) {
        		this.contentFrame.removeView(previousView);
        	}
        	
        	// Add new view
        	if (null != currentView) {
        		this.contentFrame.addView(currentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        	}
        }
                
        // Make sure our view is current with the scroll position
		if (null != currentView) {
			// Brings the new view in line with the current page, action callback and gallery
			// height.
			this.onScrollPartial(gallery.currentViewNumber, this.index);
			// Set action callback
			this.setActionCallback(gallery.actionListener);
		}
		// Update new view to current state
		if (null != currentView) {			
			this.onStartSliding(gallery.galleryHeight);
		}
	}	
}
