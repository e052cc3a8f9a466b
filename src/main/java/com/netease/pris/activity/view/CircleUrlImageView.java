/*
 * A UrlImageView that draws a circular frame drawable over the image, fitted to the area inside
 * the padding.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.netease.juvpris.R;

public class CircleUrlImageView extends UrlImageView {
	private Drawable circleIcon;
	private Rect contentBounds = new Rect();

	public CircleUrlImageView(Context context) {
		this(context, null, 0);
	}

	public CircleUrlImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleUrlImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		circleIcon = context.getResources().getDrawable(
				R.drawable.recommend_circle_icon);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// The bounds are relative to this view (right - left, bottom - top) and are recomputed on
		// each layout.
		contentBounds.set(getPaddingLeft(), getPaddingTop(), right - left
				- getPaddingRight(), bottom - top - getPaddingBottom());
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Drawn after the image so the circle lies on top of it; before the first layout the
		// bounds are still empty.
		circleIcon.setBounds(contentBounds);
		circleIcon.draw(canvas);
	}
}
