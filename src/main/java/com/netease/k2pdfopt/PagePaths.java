/*
 * Builds file paths under the reflow temp directory: for each book key, one JPEG per page index
 * and a per-page folder of numbered master BMP files.
 */
package com.netease.k2pdfopt;

public class PagePaths {
	public static String getPageJpgPath(String hash, int index){
		return ReflowSettings.getTempDir()
				+ "/" + hash + "/" + index + ".jpg";
	}

	public static String getPageDirPath(String hash, int index){
		return ReflowSettings.getTempDir()
				+ "/" + hash + "/" + index;
	}

	public static String getMasterBmpPath(String hash, int pageindex, int index){
		return getPageDirPath(hash, pageindex) + "/master_" + index + ".bmp";
	}
}
