/*
 * Holds one bitmap with its position and draws it onto a canvas at that position.
 */
package com.netease.pris.activity.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;

class DropGoldItem
{
    public Bitmap bitmap;
    public int x;
    public int y;
    
    final AnimationOverlayView view;
    
    public DropGoldItem(AnimationOverlayView dropGoldsView, Bitmap goldBitmap, int x2, int y2)
    {
        this.view = dropGoldsView;
        this.bitmap = goldBitmap;
        this.x = x2;
        this.y = y2;
    }

    /**
     * Draws at the current x and y with no Paint, so changing x or y before the next draw moves
     * the bitmap.
     */
    public void draw(Canvas cas)
    {
        cas.drawBitmap(bitmap, x, y, null);
    }
}
