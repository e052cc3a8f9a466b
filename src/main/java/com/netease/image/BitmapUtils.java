/*
 * Bitmap helpers used by the image loader: corner rounding, decoding files or streams down to a
 * requested size, and writing bitmaps to disk with a media-scanner notice. Both decoders read only
 * the image bounds first, derive a sample size from the larger of the width and height ratios,
 * then decode again with that size. On OutOfMemoryError the rounding and file decoders empty
 * ImageLoader's memory cache and return null.
 */
package com.netease.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.netease.pris.image.DirectoryUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

	/**
	 * Returns null for null input or on failure. Draws an anti-aliased rectangle with a 5-pixel
	 * corner radius, then SRC_IN keeps source pixels only where that rectangle is opaque, so the
	 * corners become transparent; the input bitmap is not modified.
	 */
	public static Bitmap toRoundedBitmap(Bitmap bitmap) {
		int width;
		int height;
		Bitmap roundedBmp = null;
		if (bitmap == null) {
		} else {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
			try {
				// 创建背景图
				roundedBmp = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_8888);

				// 初始化画布绘制的图像到Bitmap
				Canvas canvas = new Canvas(roundedBmp);
				// drawing color
				Paint paint = new Paint();
				Rect rect = new Rect(0, 0, width, height);
				RectF rectF = new RectF(rect);

				paint.setAntiAlias(true);
				canvas.drawARGB(0, 0, 0, 0);
				paint.setColor(0xff424242);
				canvas.drawRoundRect(rectF, 5, 5, paint);
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				canvas.drawBitmap(bitmap, rect, rect, paint);
			} catch (RuntimeException r) {
				if (roundedBmp != null) {
					roundedBmp.recycle();
					roundedBmp = null;
				}
				r.printStackTrace();
			} catch (OutOfMemoryError e) {
				// Frees cached bitmaps so later allocations have room; this call still returns
				// null.
				ImageLoader.getInstance().clearMemory();
				e.printStackTrace();
				if (roundedBmp != null) {
					roundedBmp.recycle();
					roundedBmp = null;
				}
			}
		}
		return roundedBmp;
	}

	/**
	 * Returns null for a null path, an undecodable file or an out-of-memory failure.
	 */
	public static Bitmap decodeSampledFile(String path, int reqWidth,
			int reqHeight) {
		Bitmap rt = null;
		if (path != null) {
			try {
				// 大小自适应
				final BitmapFactory.Options options = new BitmapFactory.Options();
				// The bounds-only pass fills outWidth and outHeight without allocating pixels.
				options.inJustDecodeBounds = true;
				rt = BitmapFactory.decodeFile(path, options);
				if (rt != null)
				{
					rt.recycle();
					rt = null;
				}
				options.inJustDecodeBounds = false;

				float scaleX = (float) options.outWidth / reqWidth;
				float scaleY = (float) options.outHeight / reqHeight;
				options.inSampleSize = 1;
				if (scaleX > 1 || scaleY > 1) {
					float scale = scaleX > scaleY ? scaleX : scaleY;
					// Rounds the ratio up unless its fraction is below 0.1: a 1000x600 image
					// requested at 300x300 gives scales 3.33 and 2, and 3.33 + 0.9 truncates to 4,
					// while a ratio of 2.05 gives 2.
					options.inSampleSize = (int) (scale + 0.9f);
				}
				rt = BitmapFactory.decodeFile(path, options);
			} catch (OutOfMemoryError e) {
				ImageLoader.getInstance().clearMemory();
				e.printStackTrace();
			}

		}
		return rt;
	}

	private static InputStream openStream(Context context, String path,
			boolean assets) {
		InputStream is = null;
		if (assets) {
			try {
				is = context.getAssets().open(
						path.substring("file:///android_asset/".length()));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				Uri uri = Uri.parse(path);
				is = context.getContentResolver().openInputStream(uri);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return is;

	}

	private static float maxBytes = 500 * 1024;

	/**
	 * Uses the same sampling rule as decodeSampledFile, but a stream cannot be rewound after the
	 * bounds pass, so it is closed and opened again for the real decode. Returns null if either
	 * open fails.
	 */
	public static Bitmap decodeSampledStream(Context context, String path,
			boolean assets, int reqWidth, int reqHeight) {
		Bitmap rt = null;
		if (path != null) {
			InputStream is = openStream(context, path, assets);
			if (is != null) {
				// 大小自适应
				final BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				rt = BitmapFactory.decodeStream(is, null, options);
				if (rt != null)
					rt.recycle();
				options.inJustDecodeBounds = false;
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				float scaleX = (float) options.outWidth / reqWidth;
				float scaleY = (float) options.outHeight / reqHeight;
				options.inSampleSize = 1;
				if (scaleX > 1 || scaleY > 1) {
					float scale = scaleX > scaleY ? scaleX : scaleY;
					options.inSampleSize = (int) (scale + 0.9f);
				}
				is = openStream(context, path, assets);
				if (is == null) {
					rt = null;
				} else {
					rt = BitmapFactory.decodeStream(is, null, options);
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return rt;
	}

	public static boolean saveBitmap(Bitmap bitmap, String savePath,
			Bitmap.CompressFormat compressFormat, Context context) {
		return saveBitmapWithQuality(bitmap, savePath, compressFormat, context,
				100);
	}

	/**
	 * Creates the file if it is missing, compresses into it and closes the stream once it has been
	 * opened. On success with a non-null context, asks the media scanner to index the file and
	 * ignores the scan result. Any exception, including one from a null bitmap, yields false.
	 */
	public static boolean saveBitmapWithQuality(Bitmap bitmap,
			String savePath, Bitmap.CompressFormat compressFormat,
			Context context, int quality) {
		boolean rt = false;
		try {
			FileOutputStream outputStream;
			try {
				if (!new File(savePath).exists())
					new File(savePath).createNewFile();
				outputStream = new FileOutputStream(savePath);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			try {
				rt = bitmap.compress(compressFormat, quality, outputStream);
			} finally {
				outputStream.close();
			}
			if (rt && context != null) {
				MediaScannerConnection.scanFile(context,
						new String[] { savePath }, null,
						new MediaScannerConnection.OnScanCompletedListener() {
							public void onScanCompleted(String path, Uri uri) {
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
			rt = false;
		}
		return rt;
	}

	/**
	 * Returns true only when the copy succeeds and the scan request is issued without throwing;
	 * the path scanned is that of src.
	 */
	public static boolean copyFileAndScan(File src, File dst, Context context) {
		if (DirectoryUtils.copyFile(src, dst)) {
			try {
				MediaScannerConnection.scanFile(context,
						new String[] { src.getPath() }, null,
						new MediaScannerConnection.OnScanCompletedListener() {
							public void onScanCompleted(String path, Uri uri) {
							}
						});
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

}
