/*
 * Draws one dashed horizontal line along the top padding edge. The color, dash length and gap
 * length come from styled attributes. The color is looked up through the skin manager, so
 * updateColor can re-apply it after a skin change. The path is built in onLayout, and onDraw only
 * strokes it.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.netease.framework.SkinManager;
import com.netease.pris.StyleResources;
import com.netease.pris.app.PrisApp;

public class RepeatedLineView extends View {

	private Paint paint = null;
	
	private int dashLength = 1;
	private int gapLength = 5;
	
	private int colorResId;
	
	private Path path;
	
	public RepeatedLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Attribute indices 0, 1 and 2 of DashLineView give the color resource, dash length and
		// gap length. They default to -1, 1 pixel and 5 pixels.
		TypedArray array = context.obtainStyledAttributes(attrs, StyleResources.DashLineView, defStyle, 0);
		colorResId = array.getResourceId(0, -1);
		dashLength = array.getDimensionPixelSize(1, 1);
		gapLength = array.getDimensionPixelSize(2, 5);
		
		array.recycle();
		
		setWillNotDraw(false);
		
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(SkinManager.getInstance(PrisApp.getInstance()).getSkinColor(colorResId));
		path = new Path();
		// The interval array repeats dash then gap twice, with a phase of 1.
		paint.setPathEffect(new DashPathEffect(new float[]{dashLength, gapLength, dashLength, gapLength}, 1));	
	}
	
	public RepeatedLineView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public RepeatedLineView(Context context) {
		this(context, null, 0);
	}

	public void updateColor() {
		paint.setColor(SkinManager.getInstance(PrisApp.getInstance()).getSkinColor(colorResId));
		invalidate();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		// Adds a segment from the left padding edge to the measured width minus the right padding,
		// at the top padding height. For a 200-wide view with 10 pixels of horizontal padding, the
		// line runs from x 10 to 190.
		path.moveTo(getPaddingLeft(), getPaddingTop());
		path.lineTo(getMeasuredWidth() - getPaddingRight(), getPaddingTop());
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(path, paint);
	}

}
