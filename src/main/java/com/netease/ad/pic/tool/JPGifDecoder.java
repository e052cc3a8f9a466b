package com.netease.ad.pic.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes ad images. Android's decoder gives the first frame of a GIF, so every image is decoded
 * as a single still frame and continueReadFrame has no further frames to add.
 */
public class JPGifDecoder {

    private static JPGifDecoder instance;

    public static synchronized JPGifDecoder getInstance() {
        if (instance == null) {
            instance = new JPGifDecoder();
        }
        return instance;
    }

    /**
     * The decoded image, or null for no or unreadable data.
     */
    public GifFrame synDecode(byte[] data, boolean hasFrame) {
        if (data == null || data.length == 0) {
            return null;
        }
        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
        return bmp == null ? null : new GifFrame(bmp, 0);
    }

    public void continueReadFrame(GifFrame frame) {
    }
}
