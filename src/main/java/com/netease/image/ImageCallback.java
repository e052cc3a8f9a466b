/*
 * Receives loaded bitmaps and tells the loader whether a result still matches.
 */
package com.netease.image;

import android.graphics.Bitmap;

public interface ImageCallback {
	public void onBitmapLoaded(String url, Bitmap bmp);
	boolean checkRequest(String hashKey, int hashCode);
}
