/*
 * Holds a bitmap and a top-left position, and draws the bitmap there unscaled with no paint.
 */
package com.netease.pris.activity.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;

class DrawItem {
    public Bitmap bitmap;

    public int x;

    public int y;
    final AnimationOverlayView outer;

    public DrawItem(AnimationOverlayView outer, Bitmap bm, int x, int y) {
        this.outer = outer;
        this.bitmap = bm;
        this.x = x;
        this.y = y;
    }

    /**
     * x and y are public fields, so callers can move the item between frames before drawing it.
     */
    public void draw(Canvas canvas) {
        canvas.drawBitmap(this.bitmap, x, y, null);
    }
}
