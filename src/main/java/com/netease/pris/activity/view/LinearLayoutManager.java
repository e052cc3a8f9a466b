/*
 * LinearLayoutManager that can size the RecyclerView to its content. When either measure spec is
 * not EXACTLY, it measures adapter items itself one at a time, adding up their main-axis sizes and
 * keeping the largest cross-axis size until the available space is filled, then sets the measured
 * size from those totals plus padding. Given a RecyclerView whose over-scroll mode is
 * IF_CONTENT_SCROLLS, it also turns over-scroll off when the content fits. A reflected private
 * field marks each item's decoration insets as stale so they are computed again during measuring.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.lang.reflect.Field;

public class LinearLayoutManager extends android.support.v7.widget.LinearLayoutManager {
	/**
	 * Holds width and height, margins included, of the last measured item; when a position is not
	 * measured, its previous value is counted again.
	 */
	private final int[] mChildSize = new int[2];
	
	private int mDefaultSize = 100;  //default width when horizontal, height when vertical
	/**
	 * Copied from the RecyclerView in the constructors that take one; the over-scroll adjustment
	 * runs only when mRecyclerView is set.
	 */
	private int mOverScrollMode = 0;
	private final RecyclerView mRecyclerView;
	private boolean mSkipLayout;
	private final Rect mDecorInsets = new Rect();
	/**
	 * Static, so the cached Field and a reflection failure are shared by every instance.
	 */
	private static boolean sReflectionEnabled = true;
	private static Field mInsetsDirtyField = null;
	
	public LinearLayoutManager(Context context) {
		super(context);
		mRecyclerView = null;
	}

	public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
		mRecyclerView = null;
	}

	public LinearLayoutManager(RecyclerView recyclerView) {
		super(recyclerView.getContext());
		mRecyclerView = recyclerView;
		mOverScrollMode = ViewCompat.getOverScrollMode(recyclerView);
	}

	public LinearLayoutManager(RecyclerView recyclerView, int orientation, boolean reverseLayout) {
		super(recyclerView.getContext(), orientation, reverseLayout);
		mRecyclerView = recyclerView;
		mOverScrollMode = ViewCompat.getOverScrollMode(recyclerView);
	}

	public static int unspecifiedMeasureSpec() {
		return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	}

	@Override
	public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
		// measure the items ourselves unless both specs are exact
		final int widthMode = View.MeasureSpec.getMode(widthSpec);
		final int heightMode = View.MeasureSpec.getMode(heightSpec);
		final int widthSize = View.MeasureSpec.getSize(widthSpec); //can be zero when spec is UNSPECIFIED
		final int heightSize = View.MeasureSpec.getSize(heightSpec);
		final boolean widthAtMost = (widthMode != View.MeasureSpec.UNSPECIFIED);
		final boolean heightAtMost = (heightMode != View.MeasureSpec.UNSPECIFIED);
		final boolean widthExact = (widthMode == View.MeasureSpec.EXACTLY);
		final boolean heightExact = (heightMode == View.MeasureSpec.EXACTLY);
		final int unspecified = LinearLayoutManager.unspecifiedMeasureSpec();
		// Both specs EXACTLY leave measuring to the superclass.
		if (!widthExact || !heightExact) {
			boolean isVertical = (getOrientation() == LinearLayoutManager.VERTICAL);
			// Seeds the fallback item size only when both entries are still 0.
			setDefaultChildSize(widthSize, heightSize, isVertical);
			int total = 0;
			int dimension = 0; // largest cross-axis size (width when vertical, height when horizontal)
							   // among the measured items
			recycler.clear();
			// Positions below the state's count are measured; later adapter positions are not, and
			// the last measured size is reused for them.
			final int itemCount = state.getItemCount();
			final int allItemCount = getItemCount();
			for (int i = 0; i < allItemCount; i++) {
				if (isVertical) {
					if (!mSkipLayout) {
						if (i < itemCount) {
							measureChild(recycler, i, widthSize,
									unspecified, mChildSize);
						} else 
							skipPosition(i);
					}
					total += mChildSize[1];
					if (dimension < mChildSize[0])
						dimension = mChildSize[0];
					
					// Stops once the available height is filled: with an AT_MOST 500 spec and
					// items 200 tall, totals run 200, 400, 600, and the loop ends after the third
					// item.
					if (heightAtMost && total >= heightSize)
						break;
				} else {
					if (!mSkipLayout) {
						if (i < itemCount) {
							measureChild(recycler, i, 
									unspecified,
									heightSize,
									mChildSize);
						} else 
							skipPosition(i);
					}
					total += mChildSize[0];
					if (dimension < mChildSize[1])
						dimension = mChildSize[1];
					
					if (widthAtMost && total >= widthSize)
						break;
				}
			}
			int measureWidth = widthSize;
			if (!widthExact) {
				// Width comes from the widest item when vertical, or the summed widths when
				// horizontal, capped by the spec size unless that spec is UNSPECIFIED.
				measureWidth = getPaddingLeft() + getPaddingRight() + (isVertical ? dimension : total);
				if (widthAtMost) {
					measureWidth = Math.min(measureWidth, widthSize);
				}
			}
			int measureHeight = heightSize;
			if (!heightExact) {
				// Continuing the example, a 600 px total is capped to 500, which also marks the
				// content as not fitting below.
				measureHeight = getPaddingTop() + getPaddingBottom() + (isVertical ? total : dimension);
				if (heightAtMost) {
					measureHeight = Math.min(measureHeight, heightSize);
				}
			}

			setMeasuredDimension(measureWidth, measureHeight);

			if (mRecyclerView != null && mOverScrollMode == View.OVER_SCROLL_IF_CONTENT_SCROLLS) {
				boolean contentFits;
				// Content fits when the main axis is unbounded or the measured size is smaller
				// than the space offered; 400 px of content in a 500 px AT_MOST spec turns
				// over-scroll off, while a capped 500 turns it on.
				if (isVertical && 
						(!heightAtMost || measureHeight < heightSize) ||
					!isVertical && 
						(!widthAtMost || measureWidth < widthSize)) { 
					contentFits = true;
				} else {
					contentFits = false;
				}
				ViewCompat.setOverScrollMode(mRecyclerView, 
						contentFits ? View.OVER_SCROLL_NEVER : View.OVER_SCROLL_ALWAYS);
			}
		} else {
			super.onMeasure(recycler, state, widthSpec, heightSpec);
		}
	}

	private void skipPosition(int i) {
	}

	/**
	 * With no earlier measurement, a vertical list assumes items as wide as the spec and
	 * mDefaultSize tall, and a horizontal one the opposite.
	 */
	private void setDefaultChildSize(int width, int height, boolean isVertical) {
		if (mChildSize[0] == 0 && mChildSize[1] == 0) {
			if (isVertical) {
				mChildSize[0] = width; 
				mChildSize[1] = mDefaultSize;
			} else { 
				mChildSize[0] = mDefaultSize;
				mChildSize[1] = height;
			}
		}
	}
	
	@Override
	public void setOrientation(int orientation) {
		// mChildSize can be null here when the superclass constructor calls setOrientation before
		// this class's field initializers run. A real orientation change clears the stored size so
		// the default is seeded again for the new axis.
		if (mChildSize != null) {
			if (getOrientation() != orientation) {
				mChildSize[0] = 0;
				mChildSize[1] = 0;
			}
		}
		super.setOrientation(orientation);
	}

	/**
	 * Measures one item as RecyclerView would, subtracting padding, margins and decoration insets
	 * from the given spec, and writes its decorated size plus margins into children_size. An
	 * out-of-range position leaves children_size unchanged. The view is recycled afterwards
	 * because it is only borrowed for measuring.
	 */
	private void measureChild(RecyclerView.Recycler recycler, int i, 
			int widthSpec, int heightSpec, int[] children_size) {
		final View view;
		try {
			view = recycler.getViewForPosition(i);
		} catch (IndexOutOfBoundsException ignored) {
			return;
		}
		final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
		final int hPadding = getPaddingLeft() + getPaddingRight();
		final int vPadding = getPaddingTop() + getPaddingBottom();
		final int hMargin = lp.leftMargin + lp.rightMargin;
        final int vMargin = lp.topMargin + lp.bottomMargin;

        // Marking insets stale before the decoration calculation makes decorations recompute their
        // insets for this view; doing it again afterwards makes the next real layout recompute
        // them too.
        invalidateInsets(lp);
		calculateItemDecorationsForChild(view, mDecorInsets);
        final int hDecoration = getRightDecorationWidth(view) + getLeftDecorationWidth(view);
        final int vDecoration = getTopDecorationHeight(view) + getBottomDecorationHeight(view);

		view.measure(getChildMeasureSpec(widthSpec, hPadding + hMargin + hDecoration,
				lp.width, canScrollHorizontally()),
				getChildMeasureSpec(heightSpec, vPadding + vMargin + vDecoration,
						lp.height, canScrollVertically()));

		children_size[0] = getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin; 
		children_size[1] = getDecoratedMeasuredHeight(view) + lp.bottomMargin + lp.topMargin;
		invalidateInsets(lp);

		recycler.recycleView(view);
	}

	/**
	 * Sets the private mInsetsDirty flag by reflection, caching the Field after the first lookup.
	 * When the field cannot be found or set, reflection is switched off for good and later calls
	 * do nothing.
	 */
	private static void invalidateInsets(RecyclerView.LayoutParams lp) {
		if (sReflectionEnabled) {
			try {
				if (mInsetsDirtyField == null) {
					mInsetsDirtyField = RecyclerView.LayoutParams.class.getDeclaredField("mInsetsDirty");
					mInsetsDirtyField.setAccessible(true);
				}
				mInsetsDirtyField.set(lp, true);
			} catch (NoSuchFieldException | IllegalAccessException e) {
				disableInsetsReflection();
			}
		}
	}

	private static void disableInsetsReflection() {
		sReflectionEnabled = false;
	}
}
