/*
 * Shares reflow settings through mutable static fields. The temp folder is the cache root with
 * ".pdf_tmp" appended and no separator added, so any separator must come from the root string.
 */
package com.netease.k2pdfopt;

import com.netease.net.cache.CacheManager;

public class ReflowSettings {
	 /* 重排图片的路径 */
	public static String getTempDir(){
		return CacheManager.getCustomOrSdRootDir() + ".pdf_tmp";
	}

    public static String getOutputBitmapPath(){
    	return getTempDir() + "/k2pdfopt_output.bmp";
	}

	public static int reflowWidth;
	public static int reflowHeight;
	public static int reflowDpi;
	public static int maxWidth = 1080;
	public static int quality = 100;

	public static float scaleFactor = 0;
}
