package com.netease.ad.pic.tool;

import android.graphics.Bitmap;

/**
 * Bitmap helpers of the ad views.
 */
public class BaseImage {

    /**
     * The bitmap scaled to the given size; a size of 0 or less keeps that side. Null for a null or
     * recycled bitmap.
     */
    public static Bitmap setBitmapAttr(Bitmap src, int width, int height) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        int w = width > 0 ? width : src.getWidth();
        int h = height > 0 ? height : src.getHeight();
        if (w == src.getWidth() && h == src.getHeight()) {
            return src.copy(src.getConfig() != null ? src.getConfig() : Bitmap.Config.ARGB_8888, false);
        }
        return Bitmap.createScaledBitmap(src, w, h, true);
    }
}
