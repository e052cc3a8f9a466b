/*
 * Draws a skinned line bitmap repeated horizontally across the view's width, anchored at the top
 * edge. The drawable is fetched from SkinManager on every draw, so a skin change shows on the next
 * redraw; setWillNotDraw(false) in the constructor keeps onDraw from being skipped.
 */
package com.netease.social.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;

/**
 * 可以重复填充背景的View
 */
public class LineRepeatView extends View {
    public LineRepeatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    public LineRepeatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineRepeatView(Context context) {
        this(context, null);
    }

    private BitmapDrawable tileDrawable = null;
    private Bitmap tileBitmap;
    private int tileWidth;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        tileDrawable = ((BitmapDrawable) SkinManager.getInstance(getContext())
                .getSkinDrawable(R.drawable.logon_or_line));
        if (tileDrawable != null) {
            tileBitmap = tileDrawable.getBitmap();
            tileWidth = tileBitmap.getWidth();
            // Tiles start at x=0 and step by the bitmap width, so the last tile can extend past
            // the right edge.
            for (float x = 0; x < w; x += (float) tileWidth) {
                canvas.drawBitmap(tileBitmap, x, 0, null);
            }
        }

    }

}
