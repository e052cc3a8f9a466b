/*
 * Bitmap helpers. One decodes a drawable resource with a sample size derived from a requested
 * size. The other rescales a bitmap to fit the screen, keeping its aspect ratio, and recycles the
 * input when it produces a new bitmap.
 */
package com.privilin.hmcp.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtil
{
  public static String TAG = "ImageUtil";
  
  public static Bitmap decodeSampledBitmap(Resources resources, int resId, int reqWidth, int reqHeight)
  {
    BitmapFactory.Options options = new BitmapFactory.Options();
    // The first pass reads only the dimensions into outWidth and outHeight, without allocating
    // pixels.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeResource(resources, resId, options);
    int outHeight = options.outHeight;
    int widthRatio = options.outWidth / reqWidth;
    int heightRatio = outHeight / reqHeight;
    // The larger ratio becomes the sample size only when the smaller ratio exceeds 1; otherwise no
    // sample size is set and the resource decodes at full size. Example: a 4000x3000 image for
    // 1000x1000 gives ratios 4 and 3, so inSampleSize is 4.
    if ((widthRatio > heightRatio) && (heightRatio > 1)) {
      options.inSampleSize = widthRatio;
    }
    if ((heightRatio > widthRatio) && (widthRatio > 1)) {
      options.inSampleSize = heightRatio;
    }
    options.inJustDecodeBounds = false;
    Bitmap bitmap = BitmapFactory.decodeResource(resources, resId, options);
    StringBuilder builder = new StringBuilder();
    builder.append(options.inSampleSize);
    builder.append(" getBitmapForResources -- bitmapwidth = ");
    builder.append(bitmap.getWidth());
    builder.append(",bitmapheight = ");
    builder.append(bitmap.getHeight());
    HmcpLogUtil.debug(TAG, builder.toString());
    return bitmap;
  }
  
  public static Bitmap autoScreen(Bitmap bitmap, int screenWidth, int screenHeight)
  {
    if (bitmap == null) {
      return null;
    }
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    StringBuilder builder = new StringBuilder();
    builder.append("autoScreen-- screenWidth = ");
    builder.append(screenWidth);
    builder.append(", screenHeight = ");
    builder.append(screenHeight);
    builder.append(", bitmapwidth = ");
    builder.append(width);
    builder.append(", bitmapheight = ");
    builder.append(height);
    HmcpLogUtil.debug(TAG, builder.toString());
    Bitmap result = bitmap;
    // scale up a bitmap smaller than the screen in both directions
    if ((height < screenHeight) && (width < screenWidth))
    {
      float heightScale = (float) screenHeight / height;
      float widthScale = (float) screenWidth / width;
      // Uses the smaller factor so that the other side stays within the screen. Example: a 540x800
      // bitmap on a 1080x1920 screen has factors 2.4 and 2.0, so it becomes 1080x1600.
      if (heightScale < widthScale)
      {
        width = (int)(width * heightScale);
        height = screenHeight;
      }
      else
      {
        height = (int)(height * widthScale);
        width = screenWidth;
      }
      result = Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
    // These two steps shrink an oversized bitmap, and each scales from the original bitmap using
    // the dimensions updated so far. Example: 3000x4000 on 1080x1920 first gives 1440x1920, then
    // the width step yields 1080x1440.
    if (height > screenHeight)
    {
      width = (int)((float) screenHeight / height * width);
      result = Bitmap.createScaledBitmap(bitmap, width, screenHeight, true);
      height = screenHeight;
    }
    if (width > screenWidth)
    {
      height = (int)(height * ((float) screenWidth / width));
      result = Bitmap.createScaledBitmap(bitmap, screenWidth, height, true);
      width = screenWidth;
    }
    StringBuilder finishBuilder = new StringBuilder();
    finishBuilder.append("autoScreen finish--bitmapwidth = ");
    finishBuilder.append(width);
    finishBuilder.append(", bitmapheight = ");
    finishBuilder.append(height);
    HmcpLogUtil.debug(TAG, finishBuilder.toString());
    // A new bitmap was made, so the input is recycled and callers must use only the returned one.
    if (result != bitmap)
    {
      bitmap.recycle();
      HmcpLogUtil.debug(TAG, "autoScreen finish--recycle oldBitmap");
    }
    return result;
  }
}
