/*
 * Tiles a bitmap over a RelativeLayout's background as the other repeat layouts do, and also
 * paints a horizontal strip of a nine-patch title background behind a title text. The strip is
 * drawn in dispatchDraw before the children, only while the title view with id black_title is
 * visible and the view with id default_title_layout is not. onFinishInflate resolves both views,
 * and dispatchDraw dereferences them, so this view needs both ids present in its inflated
 * children.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;

public class RepeatBgSubHeadView extends RelativeLayout {
	private Bitmap bgBitmap;
	private NinePatchDrawable titleBg;
	private Context context;
	private View defaultTitleLayout;
	private TextView blackTitle;
	private int bgWidth;
	private int bgHeight;
	private int titleBgWidth;
	private int titleBgHeight;
	private boolean repeatBg = true;
	public RepeatBgSubHeadView(Context context) {
		super(context);

		initBackground(context);
	}

	public RepeatBgSubHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initBackground(context);
	}
	
	/**
	 * Both resources are cast to fixed drawable types. The nine-patch's intrinsic width becomes
	 * the step between strip segments.
	 */
	private void initBackground(Context context) {
		this.context = context;		
		if (bgBitmap == null) {
			bgBitmap = ((BitmapDrawable) this.context.getResources().getDrawable(
					R.drawable.bg_1)).getBitmap();
			bgWidth = bgBitmap.getWidth();
			bgHeight = bgBitmap.getHeight();
		}
		if (titleBg == null) {
			titleBg = (NinePatchDrawable) this.context.getResources().getDrawable(
					R.drawable.zixun_list_top_title_bg);
			titleBgWidth = titleBg.getIntrinsicWidth();
			titleBgHeight = titleBg.getIntrinsicHeight();
		}
		
		setWillNotDraw(false);

	}
	
	/**
	 * Unlike the other repeat layouts, this invalidates so the change shows at once.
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
		invalidate();
		
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		defaultTitleLayout = findViewById(R.id.default_title_layout);
		blackTitle = (TextView) findViewById(R.id.black_title);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Tiling is skipped while pressed or once the bitmap has been cleared. A 60x20 view with a
		// 25x25 tile gets columns at x 0, 25 and 50 and a single row at y 0.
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

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawing here, before super.dispatchDraw, puts the strip behind the title text.
		if (blackTitle.getVisibility() == View.VISIBLE
				&& defaultTitleLayout.getVisibility() != View.VISIBLE) {
			if (titleBg != null) {
				// Repeat the title background horizontally behind the title text
				Rect blackTitleRect = new Rect();
				blackTitle.getHitRect(blackTitleRect);
				int startX = blackTitleRect.left;
				int startY = 0;
				int endY = 0;
				endY = blackTitleRect.bottom;
				// The strip spans from the title's left edge for the title's width and from the
				// top of this view down to the title's bottom. Whole segments are laid until the
				// start passes the end. For a title at left 20 and 50 wide with a 30-wide segment,
				// segments start at 20 and 50, so the last one reaches 80, past the title's right
				// edge at 70.
				int endX = startX + blackTitle.getWidth();
				canvas.save();
				while (startX < endX) {
					titleBg.setBounds(startX, startY, startX + titleBgWidth,
							endY);
					titleBg.draw(canvas);
					startX += titleBgWidth;
				}
				canvas.restore();

			}
		}
		super.dispatchDraw(canvas);
	}
}
