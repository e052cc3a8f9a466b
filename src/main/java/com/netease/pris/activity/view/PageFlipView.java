/*
 * Shows adapter pages side by side as a horizontally paged strip that can be zoomed by pinch or
 * double tap, keeping at most the current page and its two neighbours attached. Touch goes to a
 * ScaleGestureDetector and, except during a pinch, to a GestureDetector. Those callbacks change
 * offsetX/offsetY or start the Scroller, and each change requests a layout. onLayout turns the
 * pending offsets into page positions, changes currentIndex once a page has moved far enough,
 * recycles out-of-range views, clamps the current page and places its neighbours. run() drives
 * Scroller animation by feeding deltas into the offsets until it finishes, then reports the
 * settled page.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;

import java.util.LinkedList;
import java.util.NoSuchElementException;

public class PageFlipView extends AdapterView<Adapter>
		implements
			ScaleGestureDetector.OnScaleGestureListener,
			Runnable {
	// member
	final SparseArray<View> pageViews;
	/**
	 * Detached pages handed back to the adapter as its reusable view by getCached.
	 */
	private final LinkedList<View> recycledViews;
	GestureDetector.SimpleOnGestureListener gestureListener;
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	private final Scroller scroller;
	private OnTurnPageLimitListener limitListener;
	private Adapter adapter;
	int currentIndex;
	/**
	 * Pending displacement in pixels since the last layout; onLayout adds it to the current page's
	 * position and then zeroes it.
	 */
	int offsetX;
	int offsetY;
	/**
	 * Last Scroller position read by run(), so that only the movement since the previous frame is
	 * added. Fling and startScroll both begin at (0,0), so these are reset to 0 first.
	 */
	private int lastScrollX;
	private int lastScrollY;
	/**
	 * Set when a pinch begins and cleared on ACTION_UP; while it is set, onScroll and onFling do
	 * nothing.
	 */
	private boolean interacting;
	private boolean isScaling;
	/**
	 * Makes the next onLayout drop every page and offset and rebuild around currentIndex; set
	 * after setDisplayedViewIndex jumps.
	 */
	private boolean resetPending;
	private boolean touching;
	/**
	 * Zoom factor, kept in 1..5 by onScale; fitToBounds applies it only to BasePdfPageView pages.
	 */
	float scale;
	// 是否横向切换为竖向
	private boolean landPortSwitch;
	// 用来判断是否上一页下一页滑动的边界
	private int limitHit = 0;

	// constructor

	public PageFlipView(Context context) {
		super(context);

		pageViews = new SparseArray<View>(3);
		recycledViews = new LinkedList<View>();
		scale = 1;
		gestureListener = new PageFlipGestureListener(this);
		gestureDetector = new GestureDetector(gestureListener);
		scaleDetector = new ScaleGestureDetector(context, this);
		scroller = new Scroller(context);
	}

	public void setOnTurnPageLimitListener(OnTurnPageLimitListener listener) {
		limitListener = listener;
	}

	// public
	public int getDisplayedViewIndex() {
		return currentIndex;
	}

	/**
	 * Out-of-range indexes are ignored. The adapter must already be set because its count is read.
	 */
	public void setDisplayedViewIndex(int index) {
		if (index >= 0 && index < adapter.getCount()) {
			currentIndex = index;
			onPageChanged(index);
			resetPending = true;
			requestLayout();
		}
	}

	public void scrollToNext() {
		// Works only when the neighbour is attached, which onLayout ensures unless the current
		// page is the last one.
		View view = pageViews.get(currentIndex + 1);
		if (view != null) {
			scrollToCenter(view);
		}
	}

	public void scrollToPrevious() {
		View view = pageViews.get(currentIndex - 1);
		if (view != null) {
			scrollToCenter(view);
		}
	}

	/**
	 * Re-runs onPageBound for every attached page so a subclass can rebind content in place.
	 */
	public void refreshViews() {
		int size = pageViews.size();
		for (int i = 0; i < size; ++i) {
			int index = pageViews.keyAt(i);
			View view = pageViews.valueAt(i);
			onPageBound(index, view);
		}
	}

	// callback
	protected void onPageBound(int pageIndex, View pageView) {
	}

	/**
	 * Hook run on every index change, including each turn made inside onLayout.
	 */
	protected void onPageChanged(int pageIndex) {
	}

	/**
	 * Hook run through a posted PageSettledTask once scrolling has stopped and no finger is down.
	 */
	protected void onPageSettled(View pageView) {
	}

	/**
	 * Hook run through a posted PageLeaveTask for the page that onLayout is turning away from.
	 */
	protected void onPageLeave(View pageView) {
	}

	/**
	 * Hook run just before a page is detached and added to the recycle list.
	 */
	protected void onPageRecycled(View pageView) {
	}

	// getter
	public View getDisplayedView() {
		return pageViews.get(currentIndex);
	}

	// Runnable
	@Override
	public void run() {
		// Each frame adds the Scroller's movement since the last frame to the offsets, then
		// reposts. For example, currX 30 then 55 adds 30 and then 25.
		if (!scroller.isFinished()) {
			scroller.computeScrollOffset();
			int currX = scroller.getCurrX();
			int currY = scroller.getCurrY();
			offsetX += currX - lastScrollX;
			offsetY += currY - lastScrollY;
			lastScrollX = currX;
			lastScrollY = currY;

			requestLayout();
			post(this);
		} else if (!touching) {
			postPageSettled(pageViews.get(currentIndex));
		}
	}

	// gesture dispatcher
	public boolean stopScroll(MotionEvent e) {
		// Every touch-down halts a running fling or snap so the page follows the finger.
		scroller.forceFinished(true);
		return true;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (!interacting) {
			View view = pageViews.get(currentIndex);
			if (view != null) {
				Rect rect = getViewRect(view);
				// Direction 1 is a leftward swipe and 2 a rightward one. When the page edge on
				// that side is already within bounds, the fling snaps to the neighbour instead of
				// moving within the page.
				final int kSwipeDirection = getSwipeDirection(e1, e2);
				switch (kSwipeDirection) {
					case 1 :
						if (rect.left >= 0) {
							view = pageViews.get(currentIndex + 1);
							if (view != null) {
								scrollToCenter(view);
								return true;
							}
						}
						break;
					case 2 :
						if (rect.right <= 0) {
							view = pageViews.get(currentIndex - 1);
							if (view != null) {
								scrollToCenter(view);
								return true;
							}
						}
						break;
				}
				// The fling starts from (0,0) and is bounded by the clamp rect, so it cannot throw
				// the page past its edges. expandedRect still lets it start when the page is up to
				// 100px beyond those limits.
				lastScrollY = 0;
				lastScrollX = 0;
				Rect expandedRect = new Rect(rect);
				expandedRect.inset(-100, -100);

				if (isFlingAllowed(rect, velocityX, velocityY)
						&& expandedRect.contains(0, 0)) {
					scroller.fling(0, 0, (int) velocityX, (int) velocityY,
							rect.left, rect.right, rect.top, rect.bottom);
					post(this);
				}
			}
		}
		return true;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if (!interacting) {
			// A positive distanceX means the finger moved left, toward the next page. A missing
			// neighbour there marks an edge hit. distanceX of 0 leaves limitHit unchanged.
			if (distanceX > 0) {
				View view = pageViews.get(currentIndex + 1);
				if (view == null) {
					// 触发下一页到顶
					limitHit = 2;
				} else {
					limitHit = 0;
				}
			} else if (distanceX < 0) {
				View view = pageViews.get(currentIndex - 1);
				if (view == null) {
					// 触发上一页到顶
					limitHit = 1;
				} else {
					limitHit = 0;
				}
			}

			// Subtracted because GestureDetector reports distance as the previous position minus
			// the current one.
			offsetX -= distanceX;
			offsetY -= distanceY;
			requestLayout();
		}

		return true;
	}

	public boolean onSingleTap(MotionEvent e) {
		return false;
	}

	// ScaleGestureDetector.OnScaleGestureListener
	@Override
	public boolean onScale(final ScaleGestureDetector detector) {
		View view = pageViews.get(currentIndex);
		// Pages that are LinearLayouts are never pinch-zoomed.
		if (view == null || !(view instanceof LinearLayout)) {
			float scal = scale;
			scale *= detector.getScaleFactor();
			// Clamps zoom to 1..5, and scal becomes the ratio actually applied. For example, 2.0
			// with factor 1.2 gives 2.4 and ratio 1.2; at 5.0 the ratio is 1, so nothing moves.
			scale = Math.max(1, Math.min(scale, 5.0f));
			scal = scale / scal;
			view = pageViews.get(currentIndex);
			if (view != null) {
				// Moves the offsets so the pinch focus point stays at the same screen position
				// after the page grows by scal.
				int px = (int) detector.getFocusX() - (view.getLeft() + offsetX);
				int py = (int) detector.getFocusY() - (view.getTop() + offsetY);
				offsetX += px - px * scal;
				offsetY += py - py * scal;
				requestLayout();
			}
		}

		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		View view = pageViews.get(currentIndex);
		if (view == null || !(view instanceof LinearLayout)) {
			isScaling = true;
			// Pending offsets are discarded, and interacting mutes scroll and fling until the
			// finger lifts.
			offsetY = offsetX = 0;
			interacting = true;
		}

		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		View view = pageViews.get(currentIndex);
		if (view == null || !(view instanceof LinearLayout)) {
			isScaling = false;
		}
	}

	public void setSwitchLandAndPort(boolean switchLandAndPort) {
		this.landPortSwitch = switchLandAndPort;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The scale detector sees every event. The gesture detector is skipped during a pinch so
		// that two-finger movement is not also read as a scroll.
		scaleDetector.onTouchEvent(event);
		if (!isScaling) {
			gestureDetector.onTouchEvent(event);
		}

		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {// 标志开始触摸屏幕
			touching = true;
		}

		// On lift, any edge hit is reported and the current page is snapped into bounds. If no
		// snap was needed the page settles at once; otherwise run() settles it when the snap ends.
		// A fling still running is left to finish.
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {// 标志已经离开屏幕
			if (limitListener != null) {
				if (limitHit == 1) {
					limitListener.onPrevLimit();
					limitHit = 0;
				} else if (limitHit == 2) {
					limitListener.onNextLimit();
					limitHit = 0;
				}
			}
			interacting = false;
			touching = false;
			View view = pageViews.get(currentIndex);
			if (view != null) {
				if (scroller.isFinished()) {
					scrollToCenter(view);
				}

				if (scroller.isFinished())
					postPageSettled(view);
			}
		}

		requestLayout();
		return true;
	}

	// View
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Re-fits every child on each measure pass so a changed scale or view size takes effect.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0, size = getChildCount(); i < size; ++i) {
			View child = getChildAt(i);
			fitToBounds(child);
		}
	}

	@Override
	protected void onLayout(boolean changed, int layoutLeft, int layoutTop, int layoutRight,
			int layoutBottom) {
		super.onLayout(changed, layoutLeft, layoutTop, layoutRight, layoutBottom);
		View displayedView = pageViews.get(currentIndex);
		if (!resetPending) {
			if (displayedView != null) {
				Point cur = getCenterOffset(displayedView);
				// Page-turn test, using the page's edge plus its centring margin and a 10px gap.
				// If the right edge moves left of 90% of the width, advance; if the left edge
				// passes 10% of the width, go back. For example, at width 1000 a right edge below
				// 900 advances.
				int gap = 10;
				int total = displayedView.getLeft()
						+ displayedView.getMeasuredWidth() + cur.x + gap
						+ offsetX;
				if (total < (getWidth() * 9) / 10 && currentIndex + 1 < adapter.getCount()) {
					postPageLeave(displayedView);
					post(this);

					// With landPortSwitch set, currentIndex stays put, but the leave and change
					// callbacks still run.
					if (!landPortSwitch) {
						++currentIndex;
					}

					onPageChanged(currentIndex);
				}

				total = displayedView.getLeft() - cur.x - gap + offsetX;
				if (total >= getWidth() / 10 && currentIndex > 0) {
					postPageLeave(displayedView);
					post(this);

					if (!landPortSwitch) {
						--currentIndex;
					}

					onPageChanged(currentIndex);
				}
			}

			// Keys are copied first because removing entries while walking the SparseArray would
			// shift its positions.
			int[] keys = new int[pageViews.size()];

			for (int i = 0, size = pageViews.size(); i < size; ++i) {
				keys[i] = pageViews.keyAt(i);
			}

			for (int i = 0, size = pageViews.size(); i < size; ++i) {
				int key = keys[i];
				if (key < currentIndex - 1 || key > currentIndex + 1) {
					View view = pageViews.get(key);
					onPageRecycled(view);
					recycledViews.add(view);
					removeViewInLayout(view);
					pageViews.remove(key);
				}
			}
		} else {
			// Reset path: every page is recycled and offsets are cleared. The current page is then
			// rebuilt centred, and run() is posted so the settle callback fires.
			resetPending = false;
			offsetY = offsetX = 0;
			for (int i = 0, size = pageViews.size(); i < size; ++i) {
				View page = pageViews.valueAt(i);
				onPageRecycled(page);
				recycledViews.add(page);
				removeViewInLayout(page);
			}
			pageViews.clear();
			post(this);
		}

		// A current page that is not yet attached (after a reset or a jump) is placed centred.
		// Otherwise it keeps its position plus the pending offset.
		boolean scrolling = pageViews.get(currentIndex) == null;
		View view = obtainPage(currentIndex);
		Point center = getCenterOffset(view);
		int left, top;
		if (scrolling) {
			left = center.x;
			top = center.y;
		} else {
			left = view.getLeft() + offsetX;
			top = view.getTop() + offsetY;
		}

		offsetY = offsetX = 0;
		int right = left + view.getMeasuredWidth();
		int bottom = top + view.getMeasuredHeight();

		// While dragging or animating, only the vertical bounds are enforced, and only for pages
		// no taller than the view. This leaves horizontal movement free to reveal the neighbours;
		// at rest, both axes are clamped.
		if (touching || !scroller.isFinished()) {
			if (view.getMeasuredHeight() <= getHeight()) {
				Rect rect = computeClampRect(left, top, right, bottom);
				Point scrollPlacement = clampToBounds(rect);
				bottom += scrollPlacement.y;
				top += scrollPlacement.y;
			}
		} else {

			Rect rect = computeClampRect(left, top, right, bottom);

			Point scrollPlacement = clampToBounds(rect);
			right += scrollPlacement.x;
			left += scrollPlacement.x;
			bottom += scrollPlacement.y;
			top += scrollPlacement.y;
		}

		view.layout(left, top, right, bottom);

		// The previous page sits to the left, separated by 20px plus both pages' centring margins,
		// and is centred vertically on the current page.
		if (currentIndex > 0) {
			view = obtainPage(currentIndex - 1);
			Point offset = getCenterOffset(view);
			int horizontalGap = offset.x + 20 + center.x;

			int l = left - view.getMeasuredWidth() - horizontalGap;
			int t = (bottom + top - view.getMeasuredHeight()) / 2;
			int r = left - horizontalGap;
			int b = (bottom + top + view.getMeasuredHeight()) / 2;
			view.layout(l, t, r, b);
		}

		// The next page mirrors this on the right.
		if (currentIndex + 1 < adapter.getCount()) {
			view = obtainPage(currentIndex + 1);
			Point offset = getCenterOffset(view);
			int horizontalGap = center.x + 20;
			horizontalGap += offset.x;

			int l = right + horizontalGap;
			int t = (bottom + top - view.getMeasuredHeight()) / 2;
			int r = right + view.getMeasuredWidth() + horizontalGap;
			int b = (bottom + top + view.getMeasuredHeight()) / 2;
			view.layout(l, t, r, b);
		}

		invalidate();
	}

	// AdapterView
	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public View getSelectedView() {
		return pageViews.get(currentIndex);
	}

	@Override
	public void setAdapter(Adapter adapter) {
		// Drops attached pages without recycling them or calling onPageRecycled.
		this.adapter = adapter;

		pageViews.clear();
		removeAllViewsInLayout();
		requestLayout();
	}

	/**
	 * Unlike setAdapter, this also resets zoom and empties the recycle list; currentIndex is kept.
	 */
	public void reset() {
		scale = 1;
		pageViews.clear();
		recycledViews.clear();
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public void setSelection(int position) {
	}

	// private
	private View getCached() {
		// Returns null when nothing is recycled, so the adapter must then inflate a new view.
		return (recycledViews.size() == 0) ? null : recycledViews.removeFirst();
	}

	/**
	 * Reuses an attached page or builds one from the adapter. onPageBound runs on every call, so a
	 * layout binds up to three pages.
	 */
	private View obtainPage(int index) {
		View result = pageViews.get(index);
		if (result == null) {
			result = adapter.getView(index, getCached(), this);
			addPageView(index, result);
		}
		onPageBound(index, result);
		return result;
	}

	private void addPageView(int pageIndex, View pageView) {
		LayoutParams params = pageView.getLayoutParams();
		if (params != null) {
			// Inserted at child index 0 without a layout request, since this runs inside onLayout.
			addViewInLayout(pageView, 0, params, true);
		} else {
			LayoutParams defaultParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			addViewInLayout(pageView, 0, defaultParams, true);
		}

		pageViews.append(pageIndex, pageView);
		// Measured at once so onLayout can use the new page's size in the same pass.
		fitToBounds(pageView);
	}

	private void fitToBounds(View view) {
		// Measures the view unconstrained, then rescales it to fit inside this view while keeping
		// its aspect ratio. For example, 600x800 in 1080x1920 gives ratio min(1.8, 2.4) = 1.8, so
		// 1080x1440. Only BasePdfPageView pages are also multiplied by scale.
		view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		float ratio = Math.min((float) getWidth() / view.getMeasuredWidth(),
				(float) getHeight() / view.getMeasuredHeight());
		if (!(view instanceof BasePdfPageView)) {
			view.measure(
					(int) (view.getMeasuredWidth() * ratio)
							| MeasureSpec.EXACTLY,
					(int) (view.getMeasuredHeight() * ratio)
							| MeasureSpec.EXACTLY);
		} else {
			view.measure(
					(int) (view.getMeasuredWidth() * ratio * scale)
							| MeasureSpec.EXACTLY,
					(int) (view.getMeasuredHeight() * ratio * scale)
							| MeasureSpec.EXACTLY);
		}
	}

	/**
	 * Gives the range of shifts that keep the page covering the view. left/top are the smallest
	 * shift and right/bottom the largest. If the page is smaller on an axis, both collapse to
	 * their mean, which is the centring shift. For example, width 1000 and an 800-wide page at
	 * left 0 give 200 and 0, which become 100.
	 */
	private Rect computeClampRect(int left, int top, int right, int bottom) {
		int cx = getWidth() - right;
		int tx = -left;
		if (cx > tx) {
			cx = tx = (cx + tx) / 2;
		}
		int cy = getHeight() - bottom;
		int ty = -top;
		if (cy > ty) {
			cy = ty = (cy + ty) / 2;
		}
		return new Rect(cx, cy, tx, ty);
	}

	private Rect getViewRect(View view) {
		int left = view.getLeft() + offsetX;
		int top = view.getTop() + offsetY;
		int right = view.getLeft() + view.getMeasuredWidth() + offsetX;
		int bottom = view.getTop() + view.getMeasuredHeight() + offsetY;
		return computeClampRect(left, top, right, bottom);
	}

	/**
	 * Picks the shift inside the rect that is closest to zero. For example, a range of -300..0
	 * gives 0 (no move), and -300..-40 gives -40, closing a 40px gap at the left edge.
	 */
	private Point clampToBounds(Rect rect) {
		int l = Math.max(0, rect.left);
		int r = Math.min(l, rect.right);
		int t = Math.max(0, rect.top);
		int b = Math.min(t, rect.bottom);
		return new Point(r, b);
	}

	private void postPageSettled(View view) {
		post(new PageSettledTask(this, view));
	}

	private void postPageLeave(View view) {
		post(new PageLeaveTask(this, view));
	}

	/**
	 * Animates by the shift clampToBounds picks, over 400ms. When no shift is needed, nothing is
	 * posted, but the turn is still reported.
	 */
	private void scrollToCenter(View view) {
		reportPageTurn();
		Rect rect = getViewRect(view);
		Point scrollPlacement = clampToBounds(rect);
		if (scrollPlacement.x != 0 || scrollPlacement.y != 0) {
			lastScrollX = lastScrollY = 0;
			int duration = 400;
			scroller
					.startScroll(0, 0, scrollPlacement.x, scrollPlacement.y,
							duration);
			post(this);
		}
	}

	/**
	 * Margins that centre a page smaller than this view; 0 on an axis where the page is larger.
	 */
	private Point getCenterOffset(View view) {
		return new Point(Math.max((getWidth() - view.getMeasuredWidth()) / 2,
				0), Math.max((getHeight() - view.getMeasuredHeight()) / 2, 0));
	}

	/**
	 * A fling is horizontal or vertical only if that component is more than twice the other. It
	 * returns 1 for left, 2 for right, 3 for up, 4 for down and 0 for diagonal or zero velocity.
	 */
	private static int getFlingDirection(float velocityX, float velocityY) {
		if (Math.abs(velocityX) > Math.abs(velocityY) * 2) {
			return (velocityX > 0) ? 2 : 1;
		} else if (Math.abs(velocityY) > Math.abs(velocityX) * 2) {
			return (velocityY > 0) ? 4 : 3;
		} else {
			return 0;
		}
	}

	/**
	 * Compares the gesture's start and end points. It returns 5 for vertical or zero-length moves,
	 * which onFling's switch ignores.
	 */
	private static int getSwipeDirection(MotionEvent e1, MotionEvent e2) {
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		if (Math.abs(dx) > Math.abs(dy)) {
			if (dx > 0) {
				return 2;
			} else if (dx < 0) {
				return 1;
			}
		}
		return 5;
	}

	private static boolean isFlingAllowed(Rect rect, float velocityX,
			float velocityY) {
		// Allows a fling only if the page still has room to move that way; for example, a left
		// fling needs rect.left <= 0.
		switch (getFlingDirection(velocityX, velocityY)) {
			case 0 :
				return rect.contains(0, 0);
			case 1 :
				return rect.left <= 0;
			case 2 :
				return rect.right >= 0;
			case 3 :
				return rect.top <= 0;
			case 4 :
				return rect.bottom >= 0;
			default :
				throw new NoSuchElementException();
		}
	}

	private void reportPageTurn() {
		ActionTracker.logBookTurn();
		EventTracker.trackPoint("", new String[]{

		});
	}
}
