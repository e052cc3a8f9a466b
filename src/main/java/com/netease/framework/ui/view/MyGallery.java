/*
 * Banner gallery that turns each finished horizontal swipe into exactly one step left or right,
 * can advance itself on a timer, and reports each page it moves to. Touch handling keeps the down
 * position and a moved flag between events; autoRunTask reposts itself every autoRunDelay ms while
 * the window is visible; reportStatistics logs entries and ad impressions according to whether the
 * adapter is a BannerAdapter or a DiscoverBannerAdapter. statisticPaused turns reporting off, and
 * parentView, when set, limits timed reports to when this view's bottom is below the parent's top.
 */
package com.netease.framework.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

import java.util.List;

import com.netease.pris.a.AdActionHandler;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.DAEvent;
import com.netease.pris.fragments.widgets.DiscoverBannerAdapter;
import com.netease.pris.mall.widget.BannerAdapter;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;

public class MyGallery extends Gallery {

	private float downX;

	private boolean moved = false;

	private boolean statisticPaused = false;

	private String statisticTag;

	View parentView;

	int autoRunDelay;

	public MyGallery(Context context) {
		super(context);
		initGallery();
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGallery();
	}

	public MyGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initGallery();
	}

	public void setStatisticTag(String tag) {
		statisticTag = tag;
	}

	public void setParent(View v) {
		parentView = v;
	}

	private void initGallery() {
		setSpacing(0);
		setUnselectedAlpha(1.0f);
		setSoundEffectsEnabled(false);
		setFadingEdgeLength(0);
	}

	private void moveLeft() {
		// Reuses the Gallery's D-pad handling to step one item; the key event itself is passed as
		// null.
		onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
	}

	private void moveRight() {
		onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		// no per-child transformation
		return false;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the timer so the posted task does not keep running after the view leaves the
		// window.
		scheduleAutoRun(false);
	}

	@Override
	public void setSelection(int position, boolean animate) {
		// The selection itself never animates; animate only decides whether the new position is
		// reported.
		setSelection(position);
		if (animate) {
			reportStatistics(position);
		}
	}

	@Override
	public void setSelection(int position) {
		super.setSelection(position);
	}

	public void setStatisticPause(boolean paused) {
		statisticPaused = paused;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// The timer runs only while the window is visible and the view is shown, and is cancelled
		// otherwise.
		if (visibility == View.VISIBLE && isShown()) {
			scheduleAutoRun(true);
		} else {
			scheduleAutoRun(false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			moved = false;
			// Keeps parent views from taking over the drag while a finger is down.
			super.requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			float newX = event.getX();
			// More than 5 px of horizontal travel either way counts as a swipe.
			if ((newX > downX + 5) || (newX < downX - 5)) {
				moved = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			super.requestDisallowInterceptTouchEvent(false);
			// A swipe skips super.onTouchEvent, so the gallery's own fling never runs and one
			// swipe moves exactly one item; CANCEL is handled the same as UP.
			if (moved) {
				if ((downX != -1) && event.getX() > downX) {
					// 向右滑
					downX = -1;
					moveLeft();
					// The reported page is the current selection minus one, the item being moved
					// to.
					int n = getSelectedItemPosition() - 1;
					if (n >= 0)
						reportStatistics(n);
					return ret;
				} else {
					// 向左滑
					downX = -1;
					moveRight();
					int n = getSelectedItemPosition() + 1;
					if (n <= getCount() - 1)
						reportStatistics(n);
					// Swiping left on the last item wraps to the first without a report; with 4
					// items and selection 3, n is 4 and selection jumps to 0.
					if (n == getCount()) {
						setSelection(0, false);
					}
					return ret;
				}
			}
			break;
		}
		ret = super.onTouchEvent(event);
		return ret;
	}

	/**
	 * A delay of zero or less stops the timer.
	 */
	public void setAutoRun(int delayMS) {
		autoRunDelay = delayMS;
		if (delayMS > 0)
			scheduleAutoRun(true);
		else
			scheduleAutoRun(false);
	}

	public void scheduleAutoRun(boolean on) {
		// Removing first keeps at most one pending task.
		removeCallbacks(autoRunTask);
		if (on && autoRunDelay > 0) {
			postDelayed(autoRunTask, autoRunDelay);
		}
	}

	/**
	 * Feeds onScroll two synthetic move events 10 px apart with a distance of 10, recycles them,
	 * then steps right.
	 */
	final void simulateScroll() {
		MotionEvent e1 = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE,
				0.0F, 0.0F, 0);
		MotionEvent e2 = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE,
				10.0F, 0.0F, 0);
		onScroll(e1, e2, 10, 0);
		e1.recycle();
		e2.recycle();
		moveRight();
	}

	Runnable autoRunTask = new Runnable() {
		@Override
		public void run() {
			// simulate scroll if next item is not the first;
			int count = getCount();
			if (count > 1) {
				int cur = getSelectedItemPosition();
				// Wraps around: with 4 items, selection 3 gives next 0 and jumps back without
				// animation, while selection 1 scrolls to 2.
				int next = cur + 1 == count ? 0 : cur + 1;
				if (cur < count - 1) {
					simulateScroll();
				} else {
					setSelection(0, false);
				}
				if (parentView != null) {
					int[] locationMy = new int[2];
					MyGallery.this.getLocationInWindow(locationMy);
					int[] locationP = new int[2];
					parentView.getLocationInWindow(locationP);
					// Reports only if this view's bottom is below the parent's top in window
					// coordinates; top 50, height 100 and parent top 200 give -50, so nothing is
					// reported.
					if (locationMy[1] + MyGallery.this.getMeasuredHeight()
							- locationP[1] > 0)
						reportStatistics(next);
				} else
					reportStatistics(next);
				removeCallbacks(autoRunTask);
				// Reposting keeps the loop going; with one item or none nothing is posted and the
				// loop stops.
				postDelayed(autoRunTask, autoRunDelay);
			}

		}
	};

	private void reportStatistics(int pos) {
		if (statisticPaused)
			return;
		SpinnerAdapter adapter = getAdapter();
		// Each page of a BannerAdapter may hold several entries, and each is logged with the page
		// index and statisticTag.
		if (adapter != null
				&& adapter instanceof BannerAdapter) {
			List<AtomEntry> items = ((BannerAdapter) getAdapter())
					.getPageItems(pos);
			for (AtomEntry item : items) {
				ActionTracker.logEvent(4135,
						item.getEntryId(), statisticTag, pos);
				if (item.hasAdItem()) {
					AdActionHandler.reportAdItem(item.getAdItem());
					// Ad positions are sent one-based.
					EventTracker.trackAdSourceCenterJp(pos + 1, item.getAdItem().getMainTitle(), false);
				}
			}
		} else if (adapter != null
				&& adapter instanceof DiscoverBannerAdapter) {
			SubCenterCategory category = ((DiscoverBannerAdapter) getAdapter())
					.getCategory(pos);
			if (null != category) {
				ActionTracker.logEvent(4135, category.getId(), statisticTag, pos);
				if (category.hasAdItem() && category.getAdItem() != null) {
					if (pos == 1)
						EventTracker.trackPoint("", new String[] {});
					else if (pos == 3)
						EventTracker.trackPoint("", new String[] {});
					AdActionHandler.reportAdItem(category.getAdItem());
					EventTracker.trackAdCenterBanner(pos + 1,category.getAdItem().getMainTitle(), false);
				} else {
					// A category without an ad reports its own show event instead, if it has one.
					DAEvent ev = category.getDaShow();
					if (ev != null) {
						EventTracker.trackEventRaw(ev.getAction(),
								ev.getCategory(), ev.getLabel());
					}
				}
				
			}
		}
	}

	/**
	 * Uses the view's handler, so nothing happens while detached; autoRunDelay is kept, so a later
	 * visibility change restarts the timer.
	 */
	public void cancelAutoRun() {
		Handler handler = getHandler();
		if (handler != null)
			handler.removeCallbacks(autoRunTask);
	}
}
