/*
 * A FrameLayout cell that the cursor adapters fill with one grid entry. The adapters push a
 * scrolling flag, a type value and four border flags into it. Changing the borders requests a
 * redraw.
 */
package com.netease.framework.ui.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BuckedEntryLayout extends FrameLayout
{

	protected Context context;
	private boolean showDivider = false;
	private boolean showLeft = false;
	private boolean showRight = false;
	private boolean showBottom = false;

	private final Paint strokePaint;

	protected boolean scrolling = false;

	protected int type = 0;

	public BuckedEntryLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		// One-pixel stroke width, fixed at construction and shared by every draw of this cell.
		strokePaint = new Paint();
		strokePaint.setStrokeWidth(1);
	}

	public BuckedEntryLayout(Context context)
	{
		this(context, null, 0);
	}

	public BuckedEntryLayout(Context context, AttributeSet attrs)
	{
		// Only this two-argument constructor, the one used when inflating from XML, clears the
		// will-not-draw flag. The other two leave the FrameLayout default.
		this(context, attrs, 0);
		setWillNotDraw(false);
	}

	public void setScrolling(boolean scroling)
	{
		this.scrolling = scroling;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
	}

	public void setBorders(boolean left, boolean right, boolean divider, boolean bottom)
	{
		showLeft = left;
		showRight = right;
		showDivider = divider;
		showBottom = bottom;
		// Only the flags are stored, so this is safe to call on every bind. The cell repaints on
		// its next draw pass.
		invalidate();
	}

	public void setType(int type)
	{
		this.type = type;
	}
}
