/*
 * Works with files on disk: recursive copy and delete, a cleanup that spares listed files,
 * renaming to a dot-prefixed name, and a file-size formatter. copyDirectory walks a tree and
 * passes each file to copyFile. deleteFile renames its target before passing it to
 * deleteRecursive. The only shared state is the reflective Method that formatFileSize looks up on
 * first use.
 */
package com.netease.pris.image;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

public class DirectoryUtils {
	public DirectoryUtils() {
	}

	/**
	 * Stays null if the lookup fails, and then every call to formatFileSize retries the lookup.
	 */
	static Method formatFileSizeMethod = null;

	private static void initFormatFileSize() {
		Class mClass;
		try {
			mClass = Class.forName("android.text.format.Formatter");
			formatFileSizeMethod = mClass.getMethod(
					"formatFileSize", new Class[] { Context.class, Long.TYPE });
		} catch (Exception exception) {

		}
	}

	public static String formatFileSize(Context context, long size) {
		String result = null;
		// Any failure below, including invoking a method that is still null, falls back to whole
		// kilobytes by integer division; for example, size 5000 gives "4".
		if (formatFileSizeMethod == null) {
			initFormatFileSize();
		}
		try {
			result = (String) formatFileSizeMethod.invoke(null, new Object[] {
					context, Long.valueOf(size) });
			if (result == null) {
				result = (new StringBuilder()).append(
						Long.toString(size / 1024L)).append("").toString();
			}
		} catch (Exception exception1) {
			exception1.printStackTrace();
			if (result == null) {
				result = (new StringBuilder()).append(
						Long.toString(size / 1024L)).append("").toString();
			}

		} catch (Throwable throwable) {
			// Errors as well as exceptions reach a fallback, such as a class that cannot be
			// loaded, and get the same kilobyte text.
			if (result == null) {
				result = (new StringBuilder()).append(
						Long.toString(size / 1024L)).append("").toString();
			}
		}

		return result;
	}

	// 文件夹copy
	public static boolean copyDirectory(String srcDirectory,
			String destDirectory) {
		try {
			File srcDirectoryFile = new File(srcDirectory);
			// listFiles returns null when the source is not a readable directory, which makes the
			// method return false.
			File[] FielArray = srcDirectoryFile.listFiles();
			if (FielArray != null) {
				File destDirectoryFile = new File(destDirectory);
				if (!destDirectoryFile.exists()) {
					destDirectoryFile.mkdirs();
				}
				// A true result only means the top level was listed; the results of nested copies
				// and of copyFile are not checked.
				for (int i = 0; i < FielArray.length; i++) {
					if (FielArray[i].isDirectory()) {
						// 递归子目录
						copyDirectory(FielArray[i].getPath(), destDirectory
								+ "/" + FielArray[i].getName());
					} else {
						File destFile = new File(destDirectoryFile.getPath()
								+ "/" + FielArray[i].getName());
						if (destFile.exists()) {
							destFile.delete();
						}
						// copyFile takes the target first and the source second.
						copyFile(destFile, FielArray[i]);
					}
				}
				return true;
			}
			return false;
		}catch (Exception e) {
			return false;
		}
	}
	public static boolean deleteFile(File pFile) {
		if(pFile.exists()){
			// Renaming first frees the original path at once; for example, "/a/b" becomes
			// "/a/b_tmp". If the rename fails, the file is deleted where it is.
			File tmpFile = new File(pFile.getPath() + "_tmp");
			if(pFile.renameTo(tmpFile)){
				 pFile = tmpFile; 
			}
		}
		return deleteRecursive(pFile);
	}
	private static boolean deleteRecursive(File pFile) {
		// Children are deleted first because File.delete fails on a non-empty directory; only the
		// result for the top entry is returned.
		if (pFile.isDirectory()) {
			File[] tmpFile = pFile.listFiles();
			if (tmpFile != null && tmpFile.length > 0) {
				for (File subFile : tmpFile) {
					deleteRecursive(subFile);
				}
			}
		}
		return pFile.delete();
	}
	public static boolean cleanExcept(File pFile, List<String> pExcept){
		if (pFile.exists()) {
			File[] tmpFile = pFile.listFiles();
			if (tmpFile != null && tmpFile.length > 0) {
				for (int i = 0; i < tmpFile.length; ++i) {
					if (tmpFile[i].isDirectory()) {
						cleanExcept(tmpFile[i], pExcept);
					}
					else{
						// Entries in pExcept must be absolute paths to match. Directories are
						// walked but never deleted, and the method returns true in every case,
						// including when pFile is missing.
						if(!pExcept.contains(tmpFile[i].getAbsolutePath())){
							tmpFile[i].delete();
						}
					}
					tmpFile[i] = null;
				}
			}
		}
		return true;		
	}
	public static boolean copyFile(File to, File from) {
		FileInputStream fis = null;
		FileOutputStream fos = null;
		boolean ret = false;
		try {
			File dir = to.getParentFile();
			if(dir != null && !dir.exists()){
				dir.mkdirs();
			}
			// The loop copies 1024 bytes at a time until read reports the end of the stream.
			fis = new FileInputStream(from);
			fos = new FileOutputStream(to);
			byte[] buf = new byte[1024];  
			int len;  
			while ((len = fis.read(buf)) > 0)  
			{  
				fos.write(buf, 0, len);  
			} 
			fos.close(); 
			fis.close();
			ret = true;
		} catch (Exception e) {
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException ig) {

			}
		}
		// After any failure the target is deleted, so no partly written copy remains.
		if (!ret) {
			try {
				to.delete();
			} catch (Exception e) {
			}
		}
		return ret;
	}
	
	public static  String  hideFile(String file){
		if(null==file || 0==file.length())
		{
			return file;
		}
		File f=new File(file);
		// For example, "/sdcard/x/a.txt" becomes "/sdcard/x/.a.txt". With no '/', the whole name
		// gets the dot; a path ending in '/' is returned unchanged.
		int index=file.lastIndexOf("/")+1;
		if(index<file.length() )
		{
			file=file.substring(0, index)+"."+file.substring(index);
			if(f.exists())
				f.renameTo(new File(file));
		}
		// The new path is returned even when the file did not exist or the rename failed.
		return file;
		
	}

	/** The book's folder for a book path without its extension: its last name with a leading '.'; nothing is moved. */
	public static String getBookDirectory(String path) {
		if (null == path || 0 == path.length()) {
			return path;
		}
		int index = path.lastIndexOf("/") + 1;
		// A path ending in '/', such as "/books/", comes back unchanged.
		return index < path.length() ? path.substring(0, index) + "." + path.substring(index) : path;
	}
}
