/*
 * A small circular arc indicator drawn as a 25 dp square. setProgress stores the sweep angle and
 * derives the stroke alpha, then invalidates; onDraw rotates the canvas by a quarter of the sweep
 * about the centre and draws the arc from 0 degrees. Colour, stroke width and the alpha limits
 * come from style attributes.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.netease.pris.StyleResources;

public class HomeCProgressHeaderView extends View{

	private Paint paint;
	private int minAlpha;
	private int maxAlpha;
	private int strokeWidth;
	private int sweepAngle;
	private RectF arcRect;
	private int defaultSize;
	private int measuredHeight;
	public HomeCProgressHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		TypedArray a = context.obtainStyledAttributes(attrs, StyleResources.CommonHeaderProgress, 0, 0);
		// Attribute indices: 0 colour, 1 stroke width, 2 minimum alpha, 3 maximum alpha.
		int argb = a.getColor(0, 0xFFFFFFFF);
		minAlpha = a.getInt(2, 64);
		maxAlpha = a.getInt(3, 180);
		strokeWidth = a.getDimensionPixelSize(1, 3);//默认宽度为3像素
		a.recycle();
		paint = new Paint();
		paint.setColor(argb);
		paint.setAlpha(minAlpha);
		paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setStrokeCap(Paint.Cap.ROUND);
		defaultSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25.0f, context.getResources().getDisplayMetrics());
		measuredHeight = defaultSize;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Parent measure specs are ignored; width is always defaultSize.
		setMeasuredDimension(defaultSize, measuredHeight);
		float right = getMeasuredWidth() - (strokeWidth + 1) / 2.0f;
		float bottom = getMeasuredHeight() - (strokeWidth + 1) / 2.0f;
		// The arc is inset by half the stroke, rounded up, so the stroke is not clipped; a 3 px
		// stroke gives a 2 px inset.
		arcRect = new RectF((strokeWidth + 1) / 2.0f, (strokeWidth + 1) / 2.0f, right, bottom);
	}
	
	@Override
    protected void onDraw(Canvas canvas){
		// Integer division: a 180 degree sweep rotates by 45, so the arc start turns as it grows.
		canvas.rotate(sweepAngle / 4, getMeasuredWidth()/2f, getMeasuredHeight()/2f);
    	canvas.drawArc(arcRect, 0, sweepAngle, false, paint);
	}
	
	public void setArcColor(int color) {
		// setColor also replaces the alpha with the colour's own until the next setProgress.
		paint.setColor(color);
		invalidate();
	}
	
	/**
	 * 
	 * @param sweepAngle 扫过的角度
	 * @param isRefreshing 是否处于加载状态
	 */
	public void setProgress( int sweepAngle, boolean isRefreshing) {
		this.sweepAngle = sweepAngle;
		// Example: 180 degrees gives 127, kept between the minimum and maximum (defaults 64 and
		// 180); the maximum check runs last and wins if the limits cross, and refreshing forces
		// 255.
		int newAlpha = (int) ((sweepAngle / 360.0f) * 255);
		if (newAlpha < minAlpha) {
			newAlpha = minAlpha;
		}
		if (newAlpha > maxAlpha) {
			newAlpha = maxAlpha;
		}
		if (isRefreshing) {
			newAlpha = 255;
		}
		paint.setAlpha(newAlpha);
		invalidate();
	}
}
