/*
 * Bitmap helpers for Android: converting dp to pixels, decoding image files with downsampling,
 * scaling and cropping bitmaps, and writing them to a cache entry or a file. The decode and crop
 * methods catch OutOfMemoryError and return null instead of throwing. One routine hooks into an
 * image view's load callback, samples three pixels and paints a text view's background, keeping
 * its intermediate channel and luma values in shared static fields. The GL maximum texture size is
 * queried once and cached.
 */
package com.netease.pris.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.opengl.GLES10;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.cache.CacheEntry;
import com.netease.image.ImageLoader;
import com.netease.pris.activity.view.BitmapLoadListener;
import com.netease.pris.activity.view.UrlGifImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtils {

	public static int dpToPx(Context context, float dp) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Adding 0.5 before truncating rounds to the nearest pixel, e.g. 3dp at density 1.5 gives
		// 4.5 + 0.5 = 5.
		return (int) ((dp * displayMetrics.density) + 0.5f);
	}

	// 等比例压缩图片大小
	public static Bitmap scaleDownBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		// A null input gives null. The method only shrinks: when both ratios are 1 or more, the
		// input comes back untouched.
		if(bitmap == null) {
			return null;
		}
	    int w = bitmap.getWidth();
	    int h = bitmap.getHeight();
	    float scaleW = ((float) newWidth) / w;
	    float scaleH = ((float) newHeight) / h;
	    if(scaleW < 1 || scaleH < 1) { // 原生的小，不放大

	    	// The smaller ratio makes both sides fit while keeping the aspect ratio, e.g. 400x200
	    	// into 100x100 gives ratios 0.25 and 0.5, so 0.25 and a 100x50 result.
	    	float scale = scaleW < scaleH ? scaleW : scaleH;
	    	Matrix matrix = new Matrix();
		    matrix.postScale(scale, scale); // 长和宽放大缩小的比例
		    Bitmap res = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
		    // The source is recycled, so callers must use only the returned bitmap afterwards.
		    bitmap.recycle();
		    bitmap = res;
	    }

	    return bitmap;
	}

    public static Bitmap decodeFileSafely(String path) {
    	Bitmap res = null;
    	try {
    		res = BitmapFactory.decodeFile(path);
    		// A file that decodes to null is deleted, so a later call will not try it again.
    		if(res == null) {
    			new File(path).delete();
    		}
    	} catch (OutOfMemoryError e) {
    		e.printStackTrace();
    		if (null != res) {
    			res.recycle();
    		}
    		res = null;
    		System.gc();
    	}
    	return res;
    }

    // 按指定的宽高取样解码，取宽高中较小的缩放比例
    public static Bitmap decodeScaledFile(String path, int reqWidth, int reqHeight) {
    	// The first decode reads only the bounds into options; the second decodes the pixels with
    	// the computed sample size.
    	if(path == null || new File(path).exists() == false) {
    		return null;
    	}
    	Bitmap res = null;
    	BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        // 大图会导致内存不足
        float h =  reqWidth > 0 ? options.outWidth / (float) reqWidth : Short.MAX_VALUE;
		float v =  reqHeight > 0 ? options.outHeight / (float) reqHeight : Short.MAX_VALUE;
        options.inSampleSize = 1;
        // The smaller of the two ratios is used, truncated: a 1000x800 file with a 200x200 request
        // gives ratios 5 and 4, so a sample size of 4 and about 250x200. A non-positive request
        // dimension becomes Short.MAX_VALUE, so the other dimension decides.
        options.inSampleSize = (int) (h > v ? v : h);
        try {
        	/** 加载bitmap对象 */
        	res = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
        	e.printStackTrace();
    	   	if (null != bitmap) {
    	   		bitmap.recycle();
    	   	}
    	   	options.requestCancelDecode();
    	   	res = null;
    	   	System.gc();
        }

        return res;
    }

    // 压缩图片到指定大小
    public static Bitmap decodeSampledFile(String path, int reqWidth, int reqHeight) {

		Bitmap res = null;
		if(path != null) {
	        final BitmapFactory.Options options = new BitmapFactory.Options();
	        //将BitmapFactor的inJustDecodeBounds属性置为true即可获取到图片的属性（宽度、高度、大致类型）
	        options.inJustDecodeBounds = true;
	        //此时bitmap为null，但是options获取到了图片的宽高属性
	        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
	        options.inJustDecodeBounds = false;

	        // A non-positive request dimension yields ratio 0, so only the other dimension can
	        // trigger sampling.
	        float h = reqWidth > 0 ? options.outWidth / (float) reqWidth : 0.0f;
			float v = reqHeight > 0 ? options.outHeight / (float) reqHeight : 0.0f;
	        //只有当宽或者高有一个超出范围才进行缩放，否则还是是原始图，这样就保证了其宽高比
	        //目的是长边缩小的比例和短边缩小的比例保持一致
	        options.inSampleSize = 1;
	        if(h > 1 || v > 1) {
		        float scale =  h > v ? h : v;
		        // The larger ratio is taken and 0.90 is added before truncating, which rounds up
		        // unless the fraction is below 0.1: 1000x800 with a 300x300 request gives ratios
		        // 3.33 and 2.67, so 4.23, a sample size of 4 and 250x200.
		        options.inSampleSize = (int) (scale + 0.90f);
	        }
	        try {
				res = BitmapFactory.decodeFile(path, options);
			} catch (OutOfMemoryError e) {
				// On running out of memory the shared ImageLoader memory cache is cleared and null
				// is returned.
				ImageLoader.getInstance().clearMemory();
				e.printStackTrace();
	    	   	if (null != bitmap) {
	    	   		bitmap.recycle();
	    	   	}
	    	   	options.requestCancelDecode();
	    	   	res = null;
	    	   	System.gc();
			}
		}

        return res;
    }

/*  压缩图片到指定大小
 *  width,height 为保持的宽高比例
 * */
    public static Bitmap centerCropBitmap(Bitmap bitmap, int width, int height) {
    	Bitmap res = null;
    	if(bitmap != null) {
			Matrix matrix = new Matrix();
			float scale;
	    	// The scale is the smaller of the source-to-target ratios, so the crop rectangle
	    	// (target size times scale) fits inside the bitmap and is then scaled by 1/scale to
	    	// the target size. When only one dimension is given, the other product is 0 and is
	    	// clamped to the full bitmap side.
	    	if(width > 0 && height > 0) {
		    	float scaleW = ((float)bitmap.getWidth()) / width;
		    	float scaleH = ((float)bitmap.getHeight()) / height;
		    	if(scaleW < scaleH) {
		    		scale = scaleW;
		    	} else {
		    		scale = scaleH;
		    	}
	    	} else if(width > 0 && width != bitmap.getWidth()) {
	    		scale = bitmap.getWidth() / (float) width;
	    	} else if(height > 0 && height != bitmap.getHeight()) {
	    		scale = bitmap.getHeight() / (float) height;
	    	} else {
	    		// With neither dimension positive, or the single given one already matching, the
	    		// input object itself is returned.
	    		return bitmap;
	    	}

	    	int w = (int) (width * scale);
	    	int h = (int) (height * scale);
	    	w = (w <= 0 || w > bitmap.getWidth()) ? bitmap.getWidth() : w;
	    	h = (h <= 0 || h > bitmap.getHeight()) ? bitmap.getHeight() : h;
	    	matrix.setScale(1/scale, 1/scale);
	    	// The crop is centred horizontally but vertically centred on the point one third down,
	    	// clamped at the top: 900x600 to 100x100 gives scale 6, a 600x600 crop, dx 150 and dy
	    	// 200 - 300, clamped to 0.
	    	int dx = (bitmap.getWidth() - w) >> 1;
	    	int dy = bitmap.getHeight() / 3 - (h/2);
	    	dy = dy < 0 ? 0 : dy;
	        try {
	        	res = Bitmap.createBitmap(bitmap, dx, dy, w, h, matrix, true);
			} catch (OutOfMemoryError e) {
				ImageLoader.getInstance().clearMemory();
				e.printStackTrace();
	    	   	if (null != res) {
	    	   		res.recycle();
	    	   	}
	    	   	res = null;
	    	   	System.gc();
			}
    	}
		return res;
    }

	public static boolean compressToStream(Bitmap bitmap, int quality, CacheEntry depositor, Bitmap.CompressFormat format) {
		OutputStream out = null;
		try {
			out = depositor.openOutputStream(false);
		} catch (IOException e) {
			e.printStackTrace();
		}
		boolean result = false;
		// The result stays false when the stream could not be opened; otherwise PNG is written for
		// bitmaps with alpha and JPEG for the rest.
		if (out != null) {
			if (bitmap.hasAlpha()) {
				result = bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
			} else {
				result = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			}
		}
		depositor.commit();
		return result;
	}

    /**
     * Scratch state written by each applyDominantColor callback; it holds the values of the most
     * recently loaded bitmap.
     */
    public static int topLeftLuma;
    public static int topRightLuma;
    public static int bottomLeftLuma;
    public static int lumaCap;
    public static int minLuma;

    public static int topLeftRed;
    public static int topRightRed;
    public static int bottomLeftRed;
    public static int topLeftGreen;
    public static int topRightGreen;
    public static int bottomLeftGreen;
    public static int topLeftBlue;
    public static int topRightBlue;
    public static int bottomLeftBlue;

	public static void applyDominantColor(UrlGifImageView stview, final TextView dbg) {
		stview.setOnGetBitmapCallback(new BitmapLoadListener() {

			@Override
			public void onBitmapLoaded(Bitmap bmp) {
				int w = bmp.getWidth();
				int h = bmp.getHeight();

				// Sample points lie in from the edges; integer division happens first, so for a
				// 600x600 bitmap sx = 120, ex = 416, ey = 100 and sy = 500.
				int sx = (int) (w / 6 * 1.2);

				int ey = h * 1 / 6;
				int ex = (int) (5 * w / 6 / 1.2);

				int sy = h * 5 / 6;

				int topLeft = bmp.getPixel(sx, ey);
				int topRight = bmp.getPixel(ex, ey);
				int bottomLeft = bmp.getPixel(sx, sy);

				topLeftRed = Color.red(topLeft);
				topLeftGreen = Color.green(topLeft);
				topLeftBlue = Color.blue(topLeft);

				topRightRed = Color.red(topRight);
				topRightGreen = Color.green(topRight);
				topRightBlue = Color.blue(topRight);

				bottomLeftRed = Color.red(bottomLeft);
				bottomLeftGreen = Color.green(bottomLeft);
				bottomLeftBlue = Color.blue(bottomLeft);

				// Luma uses weights 0.3, 0.59 and 0.11 on red, green and blue.
				topLeftLuma = (int) ((topLeftRed * 0.3) + (topLeftGreen * 0.59) + (topLeftBlue * 0.11));
				topRightLuma = (int) ((topRightRed * 0.3) + (topRightGreen * 0.59) + (topRightBlue * 0.11));
				bottomLeftLuma = (int) ((bottomLeftRed * 0.3) + (bottomLeftGreen * 0.59) + (bottomLeftBlue * 0.11));
				lumaCap = 159;

				// Traced case by case, this branch leaves minLuma equal to the smallest of the
				// three sample lumas and lumaCap.
				if  (topLeftLuma < topRightLuma) {
				    minLuma = topLeftLuma;
				    if (bottomLeftLuma < lumaCap) {
				            minLuma = bottomLeftLuma;
				            if (topLeftLuma < bottomLeftLuma) {
				                minLuma = topLeftLuma;
				            }
				    } else {
				        minLuma = lumaCap;
				        if (topLeftLuma < lumaCap) {
				            minLuma = topLeftLuma;
				        }
				    }
				} else {
				    minLuma = topRightLuma;
				    if (bottomLeftLuma < lumaCap) {
				            minLuma = bottomLeftLuma;
				          if (topRightLuma < bottomLeftLuma) {
				                minLuma = topRightLuma;
				            }
				    } else {
				        minLuma = lumaCap;
				        if (topRightLuma < lumaCap) {
				            minLuma = topRightLuma;
				        }
				    }
				}

				// These checks run in order and later matches overwrite earlier ones, so on ties
				// the later sample wins and the fixed colour wins whenever minLuma equals lumaCap,
				// including when every sample luma is at or above it.
				if (minLuma == topLeftLuma) {
					dbg.setBackgroundColor(Color.rgb(topLeftRed, topLeftGreen, topLeftBlue));
				}

				if (minLuma == topRightLuma) {
					dbg.setBackgroundColor(Color.rgb(topRightRed, topRightGreen, topRightBlue));
				}

				if (minLuma == bottomLeftLuma) {
					dbg.setBackgroundColor(Color.rgb(bottomLeftRed, bottomLeftGreen, bottomLeftBlue));
				}

				if (minLuma == lumaCap) {
					dbg.setBackgroundColor(Color.rgb(0x60, 0xc2, 0x91));
				}
			}

		});
	}

    private static int maxTextureSize = 0;

    public static final int getMaxTextureSize() {
        // Only a positive value is cached, so if both the GL query and the fallback give 0 the
        // query is repeated on the next call.
        if (maxTextureSize > 0) {
            return maxTextureSize;
        }
        int[] maxSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
        maxTextureSize = maxSize[0];

        // When the GL query leaves 0, a default from ScreenUtils for the shared context is used
        // instead.
        if(0 == maxTextureSize) maxTextureSize = ScreenUtils.getDefaultMaxTextureSize(ShareTextHelper.getContext());
        return maxTextureSize;
    }


	public static boolean saveBitmapToFile(Bitmap bmp, String filePath, boolean recycle){
		boolean result = false;
		if(bmp == null || TextUtils.isEmpty(filePath)){
			return false;
		}

		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(filePath));
			// The file is always JPEG at quality 70, and the result becomes true once compress
			// returns, whatever boolean it returns.
			bmp.compress(Bitmap.CompressFormat.JPEG, 70, out);
			result = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (null != out){
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Recycling happens in finally, so with recycle set the bitmap is recycled even when
			// the file could not be opened.
			if (recycle){
				bmp.recycle();
			}
		}

		return result;
	}

	/**
	 * 按比例裁切图片
	 *
	 * @param src
	 * @param wRatio
	 *            宽的比例
	 * @param hRatio
	 *            高的比例
	 * @param recycleSrc
	 *            裁切后是否回收原图
	 */
	public static Bitmap cropToRatio(Bitmap src, int wRatio, int hRatio, boolean recycleSrc) {
		if(src == null)
		{
			return null;
		}
		int w = src.getWidth();
		int h = src.getHeight();

		int cropW, cropH;
		int cropX, cropY;
		// 高超出比例
		if (h > (w * hRatio / wRatio)) {
			cropW = w;
			cropH = w * hRatio / wRatio;
			cropX = 0;
			cropY = (src.getHeight() - cropH) / 2;
		} else {
			cropW = h * wRatio / hRatio;
			cropH = h;
			cropX = (src.getWidth() - cropW) / 2;
			cropY = 0;
		}

		Bitmap result = Bitmap.createBitmap(src, cropX, cropY, cropW, cropH, null, false);

		// createBitmap can return the source itself when the crop covers the whole image, so
		// recycling is skipped in that case to keep the result valid.
		if (recycleSrc && (null != src) && !src.equals(result) && !src.isRecycled()) {
			src.recycle();
		}

		return result;
	}
}
