/*
 * An ImageView that can paint an extra indicator drawable near its top-right corner, over the
 * image. setNeedIndicator loads the drawable and sizes its bounds to its intrinsic size. onDraw
 * paints it after the image whenever the view is visible, an indicator is set and drawing is not
 * suppressed. Detaching drops the drawable, so the indicator stays hidden until setNeedIndicator
 * is called again.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.netease.juvpris.R;

public class RefreshImageView extends ImageView {

	private Rect		indicatorBounds						= null;
	private Drawable	indicatorDrawable					= null;
	private boolean		showIndicator						= false;
	private int			indicatorTopMargin					= 0;
	private int			indicatorRightMargin				= 0;
	private boolean		suppressIndicator					= false;

	/**
	 * @param context
	 * @see android.widget.ImageView#ImageView(android.content.Context)
	 */
	public RefreshImageView(Context context) {
		super(context);
		readDimens(context);
	}

	/**
	 * @param context
	 * @param attrs
	 * @param defStyle
	 * @see android.widget.ImageView#ImageView(android.content.Context, android.util.AttributeSet, int)
	 */
	public RefreshImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readDimens(context);
	}

	/**
	 * @param context
	 * @param attrs
	 * @see android.widget.ImageView#ImageView(android.content.Context, android.util.AttributeSet)
	 */
	public RefreshImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		readDimens(context);
	}

	private void readDimens(Context ctx) {
		indicatorTopMargin = ctx.getResources().getDimensionPixelSize(R.dimen.indicator_top_margin);
		// With a right margin of 0 the indicator sits flush with the right edge.
		indicatorRightMargin = 0;
	}

	public void setNeedIndicator(int drawableID) {
		// Negative ids are ignored and leave any earlier indicator in place.
		if (drawableID >= 0) {
			indicatorDrawable = getContext().getResources().getDrawable(drawableID);
			indicatorBounds = new Rect(0, 0, indicatorDrawable.getIntrinsicWidth(),
					indicatorDrawable.getIntrinsicHeight());
			showIndicator = true;
		}
	}

	/* (non-Javadoc)
	 * @see android.widget.ImageView#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!suppressIndicator) {
			if (getVisibility() == View.VISIBLE) {
				if (indicatorDrawable != null && showIndicator) {
					// save and restore keep the translate from shifting anything drawn later on
					// this canvas.
					canvas.save();
					indicatorDrawable.setBounds(indicatorBounds);
					// Example: a measured width of 100 and a 24-pixel-wide drawable put the
					// indicator at x = 76, shifted down by the top margin.
					canvas.translate(getMeasuredWidth() - indicatorBounds.width() - indicatorRightMargin,
							indicatorTopMargin);
					indicatorDrawable.draw(canvas);
					canvas.restore();
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View#onDetachedFromWindow()
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (indicatorDrawable != null) {
			// Clearing the callback stops the drawable from keeping a reference to this view.
			indicatorDrawable.setCallback(null);
			indicatorDrawable = null;
		}
	}

}
