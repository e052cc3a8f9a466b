/*
 * Keeps a disk cache of ad files, keyed by a caller-supplied MD5 string, in a folder under
 * external storage when DeviceInfo reports an SD card and under the app's files directory
 * otherwise. Every read, write and size query rebuilds that folder with getDirPath, which also
 * creates it if it is missing. The class caches a count of cached pictures, taken when the class
 * loads and taken again after each write in saveFile. saveImage compares that count with
 * MAX_PIC_NUM and, once it is exceeded, calls removeLocal to delete a fifth of the pictures before
 * writing.
 */
package com.netease.ad.document;

import android.os.Environment;

import com.netease.ad.AdManager;
import com.netease.ad.tool.AppLog;
import com.netease.ad.tool.DeviceInfo;
import com.netease.ad.tool.Tools;
import com.netease.ad.tool.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class AdImgCache {
	public final static int TYPE_ITEM_PIC = 0;
	public final static int TYPE_APK = 2;

	/**
	 * The picture count that saveImage checks. Only the static initializer and saveFile assign it,
	 * so deletions made by removeLocal or clearCache show up only at the next recount.
	 */
	private static int iFileCount = 0;
	private static final int MAX_PIC_NUM = 50;

	/**
	 * 当MAX_PIC_NUM < cacheSize 时，要删除的缓存比例
	 */
	public static final float DEL_ITEM_FACTOR = 0.2f;

	static {
		iFileCount = Counts();
	}

	/**
	 * Counts the entries in the picture folder. It yields 0 when the folder is missing, cannot be
	 * listed, or any exception is thrown.
	 */
	private static int Counts() {
		int iCount = 0;
		try {
			File file = new File(getDirPath(TYPE_ITEM_PIC));
			if (file.exists()) {
				File[] list = file.listFiles();
				if (list != null) {
					iCount = list.length;
				}
			}
		} catch (Exception e) {
		}
		return iCount;
	}

	/**
	 * 获取本地的缓存图片
	 * 
	 * @param md5
	 *            图片的MD5值
	 * @return 如果存在，返回缓存图片数据；不存在返回null
	 */
	public static InputStream getLocalImage(String md5) {
		return getLocalImage(TYPE_ITEM_PIC, md5);
	}

	private static void removeLocal() {
		removeLocal(TYPE_ITEM_PIC);
	}

	/**
	 * 将图片数据存放本地
	 * 
	 * @param bitmap
	 *            图片数据
	 * @param md5
	 *            图片的md5
	 * @return 是否保存成功
	 */
	public static boolean saveImage(byte[] bitmap, String md5) {
		// The test is strictly greater than: with 50 cached files nothing is evicted, and with 51
		// files removeLocal runs before the write.
		if (iFileCount > MAX_PIC_NUM) {
			removeLocal();
		}
		return saveFile(bitmap, TYPE_ITEM_PIC, md5);
	}

	public static long getFreeSpace() {
		// Fallback of 16 MiB (16,777,216 bytes), returned when the free-space lookup throws an
		// Error.
		long freeSpace = 16 * 1024 * 1024;
		// File.getFreeSpace is absent on old Android versions, where calling it throws
		// NoSuchMethodError. Both catches swallow such errors so the default above is kept.
		try {
			if (DeviceInfo.hasSdCard()) {
				freeSpace = Environment.getExternalStorageDirectory()
						.getFreeSpace();
			} else {
				freeSpace = AdManager.getInstance().getContent()
						.getFilesDir().getFreeSpace();
			}
		} catch (NoSuchMethodError e) {
		} catch (Error e) {
		}
		return freeSpace;
	}

	/**
	 * Builds the per-type cache folder and creates it if needed. For example, with an SD card and
	 * TYPE_APK the result is the storage path + "/netease/adcache/apk" followed directly by
	 * AdConfig.getAppIDMD5().
	 */
	public static String getDirPath(int type) {
		String dirPath = null;
		if (DeviceInfo.hasSdCard()) {
			dirPath = Environment.getExternalStorageDirectory().getPath()
					+ File.separator + "netease" + File.separator + "adcache"
					+ File.separator;
		} else {
			dirPath = AdManager.getInstance().getContent().getFilesDir()
					.getPath() + File.separator + "adcache" + File.separator;
		}
		switch (type) {
		case TYPE_ITEM_PIC:
			dirPath += "ads";
			break;
		case TYPE_APK:
			dirPath += "apk";
			break;

		default:
			dirPath = "";
			break;
		}

		// The app ID MD5 is appended with no separator, so the folder name is "ads" or "apk"
		// joined to it. This keeps the caches of different app IDs apart.
		dirPath += AdConfig.getAppIDMD5();
		File file = new File(dirPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		return dirPath;
	}

	/**
	 * 获取指定文件的大小
	 * 
	 * @return 文件大小，文件不存在时返回-1
	 */
	public static long getFileSize(int type, String MD5String) {
		// -1 tells a missing file apart from an existing empty file, which reports 0.
		long ret = -1;
		String sFileName = getDirPath(type) + File.separator + MD5String
				+ getExtensionName(type);

		File f = new File(sFileName);
		if (!f.exists())
			return ret;

		ret = f.length();
		return ret;
	}

	/**
	 * 文件是否存在
	 */
	public static boolean checkFileExist(int type, String MD5String) {
		String sFileName = getDirPath(type) + File.separator + MD5String
				+ getExtensionName(type);
		File f = new File(sFileName);
		return f.exists();
	}

	/**
	 * 获取缓存文件路径
	 */
	public static String getImgFilePath(String sImgUrl) {
		// The cache key is whatever Tools.getMD5File returns for the URL. The path is built the
		// same way getLocalImage builds it, so both point to the same file.
		String md5 = Tools.getMD5File(sImgUrl);

		String filePath = getDirPath(TYPE_ITEM_PIC) + File.separator + md5
				+ getExtensionName(TYPE_ITEM_PIC);
		return filePath;
	}
	/**
	 * 获取指定类型文件的扩展名
	 * 
	 * @param type
	 * @return ".xxx"，无扩展名时返回空串
	 */
	private static String getExtensionName(int type) {
		String ret = "";
		switch (type) {
		case TYPE_ITEM_PIC:
			ret = "";
			break;

		case TYPE_APK:
			ret = ".apk";
			break;
		default:
			ret = "";
			break;
		}
		return ret;
	}

	/**
	 * 获取内部存储文件
	 * 
	 * @param type
	 *            存储文件类型
	 * @param md5
	 *            存储文件的MD5值
	 * @return 如果存在，返回缓存文件数据；不存在返回null
	 */
	private static InputStream getLocalImage(int type, String md5) {
		// Returns an open FileInputStream that the caller must close. It returns null when the
		// file is absent or cannot be opened.
		InputStream bitmap = null;
		try {
			String sFileName = getDirPath(type) + File.separator + md5
					+ getExtensionName(type);
			File f = new File(sFileName);
			if (f.exists()) {
				// Each read refreshes the file's modification time before the file is opened.
				updateFileTime(sFileName);
				bitmap = new FileInputStream(sFileName);
			}
		} catch (IOException e) {
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * 更新文件修改时间
	 */
	private static void updateFileTime(String filePath) {
		File f = new File(filePath);
		boolean ret = f.setLastModified(System.currentTimeMillis());
		// setLastModified can fail on some storage, so util.touchFile is tried instead. The result
		// of that fallback is not checked.
		if (!ret) {
			util.touchFile(filePath);
		}
	}

	/**
	 * 清除缓存
	 */
	public static boolean clearCache() {
		boolean bRet = false;
		try {
			File fs = new File(getDirPath(TYPE_ITEM_PIC));
			File[] list = fs.listFiles();
			// If listFiles returns null, the loop throws NullPointerException; the catch below
			// logs it and false is returned.
			for (File f : list) {
				f.delete();
			}
			// The folder is deleted last, because File.delete fails on a non-empty directory. Only
			// this result decides the return value, and the next getDirPath call recreates the
			// folder.
			bRet = fs.delete();
		} catch (Exception e) {
			AppLog.e("removeCache error.", e);
		}
		return bRet;
	}

	/**
	 * 获取缓存大小
	 */
	public static long getCacheSize() {
		long size = 0;
		try {
			File f = new File(getDirPath(TYPE_ITEM_PIC));
			for (File file : f.listFiles()) {
				size += file.length();
			}
		} catch (Exception e) {
			AppLog.e("getCacheSize error.", e);
		}
		return size;
	}

	private static void removeLocal(int type) {
		switch (type) {
		case TYPE_ITEM_PIC:
			File[] fs = new File(getDirPath(TYPE_ITEM_PIC)).listFiles();
			if (fs != null) {
				Arrays.sort(fs, new FileTimeComparator());
				// Rounds to the nearest whole file. For example, 51 files give 51 × 0.2 + 0.5 =
				// 10.7, so 10 files are deleted; 2 files give 0.9, so none are deleted.
				int num = (int) ((fs.length * AdImgCache.DEL_ITEM_FACTOR) + 0.5);
				for (int i = 0; i < num; i++) {
					fs[i].delete();
				}
			}
			break;
		case TYPE_APK:
			break;

		default:
			break;
		}

	}

	private static boolean saveFile(byte[] bitmap, int type, String md5) {
		boolean ret = false;
		// When free space is below the data size, picture files are evicted and false is returned
		// without writing. The caller has to call again to store the data.
		if (getFreeSpace() < bitmap.length) {
			removeLocal(TYPE_ITEM_PIC);
		} else {
			String sDirPath = getDirPath(type);
			// Create file
			FileOutputStream fOut = null;
			String sExt = getExtensionName(type);

			if (sExt == null) {
				return ret;
			}

			String sFileName = sDirPath + File.separator + md5 + sExt;
			File f = new File(sFileName);
			try {
				// createNewFile returns false if the file already exists, and that result is
				// ignored. FileOutputStream then truncates and overwrites the file.
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return ret;
			}
			try {
				fOut = new FileOutputStream(f);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return ret;
			}

			try {
				fOut.write(bitmap);
				fOut.flush();
				fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Recounting after a write keeps the saveImage threshold in line with what is actually
			// on disk.
			iFileCount = Counts();
			ret = true;
		}
		return ret;
	}
}
