/*
 * Fills a RelativeLayout's background with a repeated bitmap resource under the default skin, and
 * defers to normal background drawing under other skins or when repeating is off. The bitmap is
 * loaded at construction, toggled by setNeedRepeatBg and, unless disabled, dropped on detach from
 * the window.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;

public class RepeatBgRelativeLayout extends RelativeLayout {
	private Bitmap bgBitmap;
	private Context context;
	private int bgWidth;
	private int bgHeight;
	private boolean repeatBg = true;
	private boolean clearWhenDetach = true;
	public RepeatBgRelativeLayout(Context context) {
		super(context);

		initBackground(context);
	}

	public RepeatBgRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initBackground(context);
	}
	
	/**
	 * The resource must be a bitmap drawable for the cast to succeed. Enabling drawing makes this
	 * layout call onDraw at all.
	 */
	private void initBackground(Context context) {
		this.context = context;		
		if (bgBitmap == null) {
			bgBitmap = ((BitmapDrawable) this.context.getResources().getDrawable(
					R.drawable.bg_1)).getBitmap();
			bgWidth = bgBitmap.getWidth();
			bgHeight = bgBitmap.getHeight();
		}
		setWillNotDraw(false);
	}
	
	public void setNeedClearWhenDetachWin(boolean yes) {
		clearWhenDetach = yes;
	}

	/**
	 * Does not invalidate, so the change shows on the next redraw that happens anyway.
	 */
	public void setNeedRepeatBg(boolean needRepeatBg)
	{
		repeatBg =  needRepeatBg;
		if(needRepeatBg)
		{
			if (bgBitmap == null) {
				bgBitmap = ((BitmapDrawable) context.getResources()
						.getDrawable(R.drawable.bg_1)).getBitmap();
				bgWidth = bgBitmap.getWidth();
				bgHeight = bgBitmap.getHeight();
			}
			
		}
		else {
			bgBitmap = null;
		}
		
	}
	
	/**
	 * Pressed views and a cleared bitmap leave the background unpainted in the tiling path. A
	 * 90x50 view with a 30x30 tile gets columns at x 0, 30 and 60, and rows at y 0 and 30.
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
	 * After this, tiling stays off until setNeedRepeatBg(true) reloads the bitmap, because
	 * initBackground is not run again on reattach.
	 */
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(clearWhenDetach)bgBitmap = null;
	}
}
