/*
 * Reads a drawable resource's size without building a bitmap.
 */
package com.netease.pris.image;

import android.content.Context;
import android.graphics.BitmapFactory;

/**
 * 图片资源尺寸
 */
public class ImageUtils {

	/**
	 * 只解码边界：返回的 options 带有该图片资源的宽高
	 */
	public static BitmapFactory.Options getBitmapOptions(Context context, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With this flag, decodeResource returns no bitmap and only fills outWidth, outHeight and
		// outMimeType in options.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, options);
		return options;
	}
}
