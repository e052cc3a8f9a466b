/*
 * Tiles a bitmap resource over a LinearLayout's background when the default skin is active and
 * repeating is on; otherwise it uses normal background drawing. The constructors load the bitmap
 * and record its size. setNeedRepeatBg can drop or reload it. It is dropped by default when the
 * view leaves its window, and release also clears it and detaches the background's callback.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;

public class RepeatBgLinearLayout extends LinearLayout {
	private Bitmap bgBitmap;
	private BitmapDrawable bgDrawable;
	private Context context;
	private int bgWidth;
	private int bgHeight;
	private boolean repeatBg = true;
	private boolean clearWhenDetach = true;
	public RepeatBgLinearLayout(Context context) {
		super(context);

		initBackground(context);
	}

	public RepeatBgLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initBackground(context);
	}
	
	/**
	 * The cast requires the resource to be a bitmap drawable. setWillNotDraw(false) is needed
	 * because a ViewGroup skips onDraw by default.
	 */
	private void initBackground(Context context) {
		this.context = context;		
		if (bgBitmap == null) {
			bgDrawable = (BitmapDrawable) this.context.getResources().getDrawable(
					R.drawable.bg_1);
			bgBitmap = bgDrawable.getBitmap();
			bgWidth = bgBitmap.getWidth();
			bgHeight = bgBitmap.getHeight();
		}
		setWillNotDraw(false);
	}
	
	public void setNeedClearWhenDetachWin(boolean yes) {
		clearWhenDetach = yes;
	}

	/**
	 * Turning it off clears only the bitmap, and turning it on reloads it from the resource. No
	 * redraw is requested here.
	 */
	public void setNeedRepeatBg(boolean needRepeatBg)
	{
		repeatBg =  needRepeatBg;
		if(needRepeatBg)
		{
			if (bgBitmap == null) {
				bgBitmap = ((BitmapDrawable) this.context.getResources().getDrawable(
						R.drawable.bg_1)).getBitmap();
				bgWidth = bgBitmap.getWidth();
				bgHeight = bgBitmap.getHeight();
			}
			
		}
		else {
			bgBitmap = null;
		}
		
	}
	
	/**
	 * In the tiling path nothing is drawn while pressed or after the bitmap was cleared. For a
	 * 100x100 view and a 40x40 tile, columns sit at x 0, 40 and 80, and rows at y 0, 40 and 80.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (!SkinManager.getInstance(context).isDefaultSkin() || !repeatBg) {
			super.onDraw(canvas);
		} else if (!isPressed()) {
			if (bgBitmap != null) {
				// Tile the background bitmap over the whole view
				float x, y;
				x = 0;
				y = 0;

				float viewWidth = getWidth();
				float viewHeight = getHeight();

				while (x < viewWidth) {
					y = 0;
					while (y <= viewHeight) {
						canvas.drawBitmap(bgBitmap, x, y, null);
						y += bgHeight;
					}
					x += bgWidth;
				}
			}
		}
	}
	
	/**
	 * Once cleared, onDraw tiles nothing until setNeedRepeatBg(true) reloads the bitmap.
	 */
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(clearWhenDetach)bgBitmap = null;
	}
	
	public void release() {
		bgBitmap = null;
		bgDrawable = null;
		Drawable background = getBackground();
		if (background != null)
			background.setCallback(null);
	}
}
