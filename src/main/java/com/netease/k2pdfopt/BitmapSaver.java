/*
 * Writes rendered page bitmaps as JPEG files under the reflow temp directory, creating that
 * directory once when the class loads and a per-book subfolder on each save.
 */
package com.netease.k2pdfopt;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapSaver {
	private static int quality = ReflowSettings.quality;
	
	static {
	    File bmpDir = new File(ReflowSettings.getTempDir());
	    if (!bmpDir.exists()) {
	    	bmpDir.mkdirs();
	    }
	}
	
    public static void saveBitmap(Bitmap bitmap, String fileName, int pageNum) throws IOException {
    	String dir = ReflowSettings.getTempDir() + "/" + fileName;
    	File bmpDir = new File(dir);
	    if (!bmpDir.exists()) {
	    	bmpDir.mkdirs();
	    }
	    
	    // The layout temp/fileName/pageNum.jpg matches PagePaths.getPageJpgPath, so for example
	    // page 3 lands at temp/fileName/3.jpg.
	    File bmpFile = new File(bmpDir.getAbsolutePath(), pageNum+".jpg");
	    bmpFile.createNewFile();

	    FileOutputStream fos = new FileOutputStream(bmpFile);
	    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
	    	throw new IOException("compress");
	    }
	    fos.flush();
	    fos.close();
    }
}
