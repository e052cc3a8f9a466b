/*
 * Holds the single pull-to-refresh content view and gives itself a height, headerHeight, driven by
 * the owning list. The child's measured height, plus the toolbar offset when a toolbar is set,
 * becomes updateHeight: the threshold at which a release counts as a refresh. setHeaderHeight is
 * called for each drag step and each animation frame. Its state field decides how it reacts: 0
 * reports crossing the threshold, 1 reports the refresh as shown and moves to 2, and 3 is an
 * animation toward a target. A height of 0, or one within the toolbar, returns it to state 0. The
 * animate methods set scrollStart, scrollDistance and targetPosition before starting a
 * HeaderRefreshTimer.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

public class RefreshableHeaderView extends ViewGroup {

	/**
	 * Shared cubic ease-out curve.
	 */
	final static Interpolator				scrollInterpolator	= new ScrollInterpolator();

	private HeaderRefreshTimer		scroller;
	private boolean					reachedUpdateHeight;
	private int						updateHeight;
	private int						headerHeight;
	private int						maxHeaderHeight;
	private boolean					skipNextCheck		= false;
	HeadTracker			refreshableList;
	ViewActionListener				headerListener;

	int								targetPosition		= -1;
	int								state				= 0;
	int								scrollStart;
	int								scrollDistance;
	boolean							hasToolbar;
	private int						toolbarOffset;
	private int						toolbarHeight;

	public RefreshableHeaderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RefreshableHeaderView(Context context) {
		this(context, null, 0);
	}

	public RefreshableHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setRefreshableListView(HeadTracker list) {
		refreshableList = list;
		// 200dp rounded to pixels, for example 400 at density 2. Until this runs the maximum is 0,
		// so setHeaderHeight accepts no positive height.
		maxHeaderHeight = (int) (getContext().getResources().getDisplayMetrics().density * 200 + 0.5f);
	}

	public void setToolbar(boolean enable, int toolbarHeight, int toolbarTop) {
		this.hasToolbar = enable;
		this.toolbarHeight = toolbarHeight;
		this.toolbarOffset = toolbarTop;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		View child = getChildView();
		if (child != null) {
			// By default the child is bottom-aligned: it starts at the header height minus the
			// child height and spans updateHeight.
			int r2 = child.getMeasuredWidth(), b2 = child.getMeasuredHeight(), t2 = getMeasuredHeight() - b2, b3 = t2
					+ updateHeight;
			// Once the child's centre falls below half the update height it is pinned to the top.
			// Example: header 300, child 100, update 100 gives t2 = 200 and centre 250 > 50, so
			// the top becomes 0. With header 60, t2 = -40 and centre 10 stays, so the child is
			// partly hidden above.
			if (b2 / 2 + t2 > updateHeight / 2) {
				t2 = 0;
				b3 = t2 + updateHeight;
			}
			child.layout(0, t2, r2, b3);
		}
	}

	public int getUpdateHeight() {
		return updateHeight;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int width = MeasureSpec.getSize(widthSpec);
		// The view's own height is headerHeight, clamped at 0, not the child's height.
		if (headerHeight < 0)
			headerHeight = 0;
		setMeasuredDimension(width, headerHeight);

		View child = getChildView();
		if (child != null) {
			// updateHeight is re-derived on every measure, so a child size change moves the
			// threshold.
			child.measure(widthSpec, heightSpec);
			updateHeight = child.getMeasuredHeight();
			if (hasToolbar) {
				updateHeight += toolbarOffset;
			}
		}
	}

	public int getToolbarHeight() {
		return toolbarHeight;
	}

	public void animateCollapse() {
		final int kMaxAnimationDuration = 350;
		// State 1 makes the first animated setHeaderHeight call report the refresh as shown.
		state = 1;
		if (scroller != null) {
			scroller.cancel();
			scroller = null;
		}
		scrollStart = headerHeight;
		// The collapse goes from the current height down to updateHeight, or all the way to 0 when
		// already below it. Example: header 160, update 100 gives 60 and a duration of 180.
		scrollDistance = scrollStart - updateHeight;
		if (scrollDistance < 0) {
			scrollDistance = scrollStart;
		}
		// Duration is 3 per pixel, capped at 350.
		int dur = 3 * scrollDistance;
		if (dur > kMaxAnimationDuration) {
			dur = kMaxAnimationDuration;
		}
		scroller = new HeaderRefreshTimer(this, dur);
		scroller.startAnimation();
	}

	public void animateToToolbar(int position) {
		final int kMaxAnimationDuration = 350;
		// Does nothing when the header is already at 0.
		if ( headerHeight!=0) {
			state = 3;
			if (headerListener != null)
				headerListener.onViewHidden(this);
			if (scroller != null) {
				scroller.cancel();
				scroller = null;
			}
			scrollDistance = toolbarHeight;
			scrollStart = toolbarHeight;
			int dur = 4 * scrollDistance;
			if (dur > kMaxAnimationDuration) {
				dur = kMaxAnimationDuration;
			}
			targetPosition = position;
			scroller = new HeaderRefreshTimer(this, dur);
			scroller.startAnimation();
		}
	}

	public void animateToTarget(int position) {
		final int kMaxAnimationDuration = 350;
		
		state = 3;
		if (headerListener != null)
			headerListener.onViewHidden(this);
		if (hasToolbar) {
			// With a toolbar the collapse stops at the toolbar height. Example: header 200,
			// toolbar 57 gives distance 143 and a duration of 572, capped at 350.
			scrollDistance = headerHeight - toolbarHeight;
			scrollStart = headerHeight;
		} else {
			scrollDistance = scrollStart = headerHeight;
		}
		int dur = 4 * scrollDistance;
		if (dur > kMaxAnimationDuration) {
			dur = kMaxAnimationDuration;
		}
		targetPosition = position;
		if (scroller != null) {
			scroller.cancel();
		}
		scroller = new HeaderRefreshTimer(this, dur);
		scroller.startAnimation();

	}

	public boolean isOverUpdateHeight() {

		// One-shot: the first check after settleToUpdateHeight always passes and clears the flag.
		if (skipNextCheck) {
			skipNextCheck = false;
			return true;
		}
		if (headerHeight - updateHeight >= 0)
			return true;
		return false;
	}

	public void settleToUpdateHeight() {
		// Sets the height to exactly the threshold, plus the toolbar when one is set.
		setHeaderHeight(updateHeight + (hasToolbar ? toolbarHeight : 0));
		skipNextCheck = true;
	}

	private View getChildView() {
		// Returns null unless there is exactly one child.
		return getChildCount() != 1 ? null : getChildAt(0);
	}

	@Override
	public void addView(View child) {
		// Only this single-argument addView overload enforces the one-child rule.
		if (getChildCount() > 0) {
			throw new IllegalStateException("ListHeaderView can only have one child view");
		} else {
			super.addView(child);
		}
	}

	public boolean isReachedUpdateHeight() {
		return reachedUpdateHeight;
	}

	public void setHeaderHeight(int scrollY) {
		// Repeated zero heights and heights above maxHeaderHeight are ignored.
		if ((headerHeight != scrollY || scrollY != 0) && scrollY <= maxHeaderHeight) {
			int updateHeight_ = updateHeight;
			this.headerHeight = scrollY;
			if (state == 0) {
				// In state 0 the listener hears only about crossings of updateHeight, in either
				// direction, not about every step.
				if (scrollY < updateHeight_ && reachedUpdateHeight) {
					// hide
					if (headerListener != null)
						headerListener.onViewStateChanged(this, false);
					reachedUpdateHeight = false;
				} else if (scrollY >= updateHeight_ && !reachedUpdateHeight) {
					// show
					if (headerListener != null)
						headerListener.onViewStateChanged(this, true);
					reachedUpdateHeight = true;
				}
			} else if (state == 1) {
				// scroll to updateHeight and start refresh list
				if (headerListener != null) {
					headerListener.onViewShown(this);
					state = 2;
				}
			} else if (state == 3) {
				// scrolling to header start position
			}
			// A new layout is requested so onMeasure picks up the new headerHeight.
			requestLayout();
			// The +1 allows one pixel of slack above the toolbar height.
			if (scrollY == 0 || (hasToolbar && scrollY <= toolbarHeight+1)) {
				state = 0;
				reachedUpdateHeight = false;
			}

		}
	}

}
