/*
 * Draws four square white icons on transparent ARGB_8888 bitmaps when init is called. The getters
 * return those bitmaps, or null if init has not run yet. All shapes sit between a quarter and
 * three quarters of the side.
 */
package com.netease.ad.document;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Button images of the ad web view (back, forward, refresh, exit), drawn at the size given to init.
 */
public class ImageResource {

    private Bitmap backImg;
    private Bitmap forwardImg;
    private Bitmap refreshImg;
    private Bitmap exitImg;

    public void init(int size) {
        // Bitmap.createBitmap rejects a width or height of zero or less, so such sizes are raised
        // to 1.
        if (size <= 0) {
            size = 1;
        }
        backImg = arrow(size, true);
        forwardImg = arrow(size, false);
        refreshImg = ring(size);
        exitImg = cross(size);
    }

    public Bitmap getIBackImg() {
        return backImg;
    }

    public Bitmap getIForwardImg() {
        return forwardImg;
    }

    public Bitmap getIRefreshImg() {
        return refreshImg;
    }

    public Bitmap getIExitImg() {
        return exitImg;
    }

    private static Paint paint(int size) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.WHITE);
        // The line width is a tenth of the side, but at least 1. Size 40 gives 4, and size 8 gives
        // 1. The default FILL style makes the arrows solid triangles.
        p.setStrokeWidth(Math.max(1, size / 10f));
        return p;
    }

    private static Bitmap arrow(int size, boolean left) {
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Path path = new Path();
        // For size 40, a is 10 and z is 30, so the back arrow runs from (30,10) to its tip at
        // (10,20) and on to (30,30).
        float a = size * 0.25f, z = size * 0.75f;
        if (left) {
            path.moveTo(z, a);
            path.lineTo(a, size / 2f);
            path.lineTo(z, z);
        } else {
            path.moveTo(a, a);
            path.lineTo(z, size / 2f);
            path.lineTo(a, z);
        }
        path.close();
        c.drawPath(path, paint(size));
        return b;
    }

    private static Bitmap ring(int size) {
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = paint(size);
        p.setStyle(Paint.Style.STROKE);
        // The radius is 0.3 of the side, for example 12 for size 40. STROKE draws only the
        // outline.
        c.drawCircle(size / 2f, size / 2f, size * 0.3f, p);
        return b;
    }

    private static Bitmap cross(int size) {
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = paint(size);
        float a = size * 0.25f, z = size * 0.75f;
        c.drawLine(a, a, z, z, p);
        c.drawLine(z, a, a, z, p);
        return b;
    }
}
