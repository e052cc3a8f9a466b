/*
 * Native blur routines; the static block loads the imageblur library through ShareTextHelper
 * before either method can run.
 */
package com.netease.pris.imageblur;

import android.graphics.Bitmap;

import com.netease.b.subscribe.ShareTextHelper;

public class Blur {
	static {
		ShareTextHelper.loadLibrary("imageblur");
	}
	
	public static native void blurIntArray(int pixels[] , int w , int h, int radius);
	
	public static native void blurBitMap(Bitmap bitmap, int radius);
}
