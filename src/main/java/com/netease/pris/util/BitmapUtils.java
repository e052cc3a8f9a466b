package com.netease.pris.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.netease.cache.CacheEntry;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Decoding, cropping and storing of the pictures the image tasks load.
 */
public class BitmapUtils {

    /**
     * Decodes a whole file; null when it is missing, not an image, or too big for memory.
     */
    public static Bitmap decodeFileSafely(String path) {
        try {
            return BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Decodes a file sampled down by a power of two so that it still covers width x height.
     */
    public static Bitmap decodeScaledFile(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        if (width > 0 && height > 0) {
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Scales the bitmap to cover width x height and cuts off what overhangs, keeping the middle.
     * A missing side (0 or less) takes the scaled size. The same bitmap comes back when it already
     * has the size, or when there is nothing to crop.
     */
    public static Bitmap centerCropBitmap(Bitmap source, int width, int height) {
        if (source == null || source.getWidth() <= 0 || source.getHeight() <= 0) {
            return source;
        }
        if (width <= 0 && height <= 0) {
            return source;
        }
        float scale;
        if (width > 0 && height > 0) {
            scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        } else if (width > 0) {
            scale = (float) width / source.getWidth();
        } else {
            scale = (float) height / source.getHeight();
        }
        int targetWidth = width > 0 ? width : Math.round(source.getWidth() * scale);
        int targetHeight = height > 0 ? height : Math.round(source.getHeight() * scale);
        if (targetWidth == source.getWidth() && targetHeight == source.getHeight()) {
            return source;
        }
        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap target = Bitmap.createBitmap(targetWidth, targetHeight, config);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((targetWidth - source.getWidth() * scale) / 2f,
                (targetHeight - source.getHeight() * scale) / 2f);
        new Canvas(target).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return target;
    }

    /**
     * Shrinks the bitmap, keeping its proportions, until it fits maxWidth x maxHeight; a bitmap that
     * fits already comes back as it is.
     */
    public static Bitmap scaleDownBitmap(Bitmap source, int maxWidth, int maxHeight) {
        if (source == null || maxWidth <= 0 || maxHeight <= 0) {
            return source;
        }
        float scale = Math.min((float) maxWidth / source.getWidth(), (float) maxHeight / source.getHeight());
        if (scale >= 1f) {
            return source;
        }
        return Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)),
                Math.max(1, Math.round(source.getHeight() * scale)), true);
    }

    /**
     * Writes the bitmap into the cache entry in the given format; false when it could not be
     * stored.
     */
    public static boolean compressToStream(Bitmap bitmap, int quality, CacheEntry entry, Bitmap.CompressFormat format) {
        if (bitmap == null || entry == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = entry.openOutputStream(false);
            boolean written = bitmap.compress(format, quality, out);
            out.flush();
            return written && entry.commit();
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
