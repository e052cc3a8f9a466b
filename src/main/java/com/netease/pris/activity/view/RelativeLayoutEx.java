/*
 * Draws a border, the children and an optional stateful selector overlay on top of a
 * RelativeLayout. initBorder runs on the first draw with the border enabled. It takes the view's
 * own background with the view padding as insets, or a fallback border drawable with that
 * drawable's padding as insets. The children are then clipped to the inner rectangle. setSelector
 * loads the selector once, and drawableStateChanged keeps it in step with the view state. It is
 * painted over the children only on a draw that follows a state change.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.netease.juvpris.R;

public class RelativeLayoutEx extends RelativeLayout {
	
	private Drawable selector;
	private Bitmap offlineIcon;
	
	private boolean showOfflineIcon;
	
	private int clipLeft = 0;
	private int clipTop = 0;
	
	private boolean selectorDirty = false;

	private Rect borderPadding = new Rect();
	
	private Drawable borderDrawable;
	private int borderLeft;
	private int borderTop;
	private int borderRight;
	private int borderBottom;

	
	public RelativeLayoutEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	
	}

	public RelativeLayoutEx(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RelativeLayoutEx(Context context) {
		this(context, null);
	}
	
	/**
	 * Only the first call has an effect, so later resource ids are ignored. The callback lets the
	 * drawable's own invalidations redraw this view. The current state and visibility are copied
	 * so the selector matches the view before any state change arrives.
	 */
	public void setSelector(int resID) {
		if (selector == null) {
			selector = getResources().getDrawable(resID);
			selector.setCallback(selectorCallback);
			if (selector.isStateful()) {
				selector.setState(getDrawableState());
			}
			selector.setVisible(getVisibility() == View.VISIBLE, false);
		}
	}
	
	/**
	 * When false, dispatchDraw skips both the border and the clip, and the children draw over the
	 * full view.
	 */
	private boolean drawBorder = true;
	public void setDrawBorder(boolean draw) {
		drawBorder = draw;
	}
	
	public void setOfflineIcon(Bitmap drawable) {
		offlineIcon = drawable;
	}
	
	/**
	 * Only invalidation is forwarded to the view; schedule and unschedule requests are dropped.
	 */
	private Drawable.Callback selectorCallback = new Drawable.Callback() {
		public void invalidateDrawable(Drawable who) {
			invalidate();
		}

		public void scheduleDrawable(Drawable who, Runnable what, long when) {
		}

		public void unscheduleDrawable(Drawable who, Runnable what) {
		}
	};
	
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Set even when there is no selector or it is not stateful, so the next draw after any
		// state change paints the selector once.
		selectorDirty = true;
		if (selector != null && selector.isStateful()) {
			selector.setState(getDrawableState());
		}
	}
	
	private boolean selectorBoundsSet = false;
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (drawBorder) {
			// The border is resolved on the first draw, so its bounds come from the view's
			// size and scroll at that moment.
			if (borderDrawable == null) initBorder();
			borderDrawable.draw(canvas);
			// The clip is applied before the save below, so it survives the restore and also
			// limits the selector. For example, with insets of 8 on the left and right, 4 on the
			// top and bottom, and a 100x60 view, everything after this is drawn only inside
			// (8,4)-(92,56).
			canvas.clipRect(borderLeft, borderTop, getWidth() - borderRight,
					getHeight() - borderBottom);
		}
		
		// Saving and restoring around the children keeps any canvas changes they make from
		// affecting the selector drawn afterwards.
		int sc = canvas.save();
		super.dispatchDraw(canvas);
		canvas.restoreToCount(sc);
		
		if (offlineIcon != null && showOfflineIcon) {
			
		}
		
		if (selector != null && selectorDirty) {
			selectorDirty = false;
			// Bounds are set once, one pixel beyond each edge of the scrolled view, and are not
			// updated on later size or scroll changes.
			if (!selectorBoundsSet) {
				selector.setBounds(getScrollX() - 1, getScrollY() - 1,
						getWidth() + getScrollX() + 1, getHeight() + getScrollY() + 1);
				selectorBoundsSet = true;
			}
			selector.draw(canvas);
		}
		
	}
	
	/**
	 * The bounds are taken from the size and scroll at call time. A zero-size first draw leaves
	 * the border at zero size.
	 */
	private void initBorder() {
		Drawable background = getBackground();
		if (background != null) {
			borderDrawable = background;
			
			borderLeft = getPaddingLeft();
			borderTop = getPaddingTop();
			borderRight = getPaddingRight();
			borderBottom = getPaddingBottom();
		} else {
			borderDrawable = getResources().getDrawable(R.drawable.home_boarder);
			borderDrawable.getPadding(borderPadding);
			
			borderLeft = borderPadding.left;
			borderTop = borderPadding.top;
			borderRight = borderPadding.right;
			borderBottom = borderPadding.bottom;
		}
		borderDrawable.setBounds(getScrollX(), getScrollY(),
				getWidth() + getScrollX(), getHeight() + getScrollY());
		
	}

}
