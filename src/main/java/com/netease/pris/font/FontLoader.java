/*
 * Unpacks bundled font archives from the app's assets into the fonts data directory, loads .ttf
 * files from there as Typeface objects, and pushes a Typeface down a view tree. Each archive is
 * stored as three numbered asset pieces. They are joined into one temporary zip in the data
 * directory, unzipped into the fonts directory, and then deleted. init must run before FontManager
 * will load a non-default font, because FontManager.getTypeface checks isInitialized and otherwise
 * falls back to Typeface.DEFAULT.
 */
package com.netease.pris.font;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.pris.activity.view.BookNameAndStateView;
import com.netease.pris.activity.view.PriceTextView;
import com.netease.net.cache.CacheManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 字体帮助类
 */
public class FontLoader {
	/**
	 * Name of the temporary zip that extractFonts assembles in the data directory; it is deleted
	 * when extraction ends, whether or not it succeeded.
	 */
	public static String fontsZipName = "fonts.zip";
	public static String hyqh70ZipName = "HYQH70.zip";
	/**
	 * Set only by init; FontManager reads it through isInitialized before loading any font file.
	 */
	private static boolean initialized = false;
	
	/**
	 * 判断是否有HYQH字体
	 */
	public static boolean hasHyqhFont() {
		boolean has = false;
		String path = "HYQH.ttf";
		File file = new File(CacheManager.getFontsDataDir() + path);
		if (null != file && file.exists()) {
			has = true;
		}
		return has;
	}
	
	/**
	 * 判断是否有HYQH70字体
	 */
	public static boolean hasHyqh70Font() {
		boolean has = false;
		String path = "HYQH70.ttf";
		File file = new File(CacheManager.getFontsDataDir() + path);
		if (null != file && file.exists()) {
			has = true;
		}
		return has;
	}
	
	public static String getHyqh70Path() {
		String path = "HYQH70.ttf";
		return CacheManager.getFontsDataDir() + path;
	}
	
	/**
	 * 初始化字体
	 */
	public static void init(Context context) {
		// Extraction of fonts.zip is skipped when HYQH.ttf is already in the fonts directory, so
		// later calls only refresh FontManager's state.
		if (!isHyqhExtracted()) {
			extractFonts(context);
		}
		// Re-reading the saved name and dropping the cached Typeface makes the next
		// FontManager.getTypeface call load the font again, now that its file may exist.
		FontManager.getInstance().refreshFontName();
		FontManager.getInstance().clearTypeface();
		initialized = true;
	}
	
	/**
	 * Extracts HYQH70.zip on demand; unlike init, it leaves FontManager and the initialized flag
	 * untouched.
	 */
	public static void ensureHyqh70(Context context) {
		//判断是否已经有了
		if (!isHyqh70Extracted()) {
			extractHyqh70Fonts(context);
		}
	}
	
	public static boolean isInitialized() {
		return initialized;
	}
	
	/**
	 * Searches the directory listing for HYQH.ttf; returns false when the directory is missing, is
	 * not a directory, or cannot be listed.
	 */
	private static boolean isHyqhExtracted() {
		boolean result = false;
		File dir = new File(CacheManager.getFontsDataDir());
		if (dir.exists() && dir.isDirectory()) {
			String[] children = dir.list();
			if(null != children) {
				for (String child : children) {
					if("HYQH.ttf".equals(child)) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}
	
	private static boolean isHyqh70Extracted() {
		boolean result = false;
		File dir = new File(CacheManager.getFontsDataDir());
		if (dir.exists() && dir.isDirectory()) {
			String[] children = dir.list();
			if(null != children) {
				for (String child : children) {
					if("HYQH70.ttf".equals(child)) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * An IOException from copying is only printed; the finally block still removes the temporary
	 * zip, even after a partial copy.
	 */
	private static void extractFonts(Context context) {
		String fontZip = CacheManager.getDataDir() + fontsZipName;
		try {
			copyFontsFromAssets(context, CacheManager.getDataDir(), fontsZipName);
			unzipFonts(CacheManager.getFontsDataDir(), fontZip);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			deleteFile(fontZip);
		}
	}
	
	private static void extractHyqh70Fonts(Context context) {
		String fontZip = CacheManager.getDataDir() + hyqh70ZipName;
		try {
			copyHyqh70FromAssets(context, CacheManager.getDataDir(), hyqh70ZipName);
			unzipFonts(CacheManager.getFontsDataDir(), fontZip);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			deleteFile(fontZip);
		}
	}
	
	private static void deleteFile(String path) {
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		}
	}
	
	/**
	 * Appends the asset pieces fonts/fonts.001, .002 and .003, in that order, into the single file
	 * path + name; for i = 2 the format gives "fonts/fonts.002". The target directory is created
	 * first so that FileOutputStream can open the file.
	 */
	private static void copyFontsFromAssets(Context context,String path,String name) throws IOException {
		File destDir = new File(path);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		OutputStream output = new FileOutputStream(path + name);
		for (int i=1;i<=3;i++) {
			InputStream input = context.getAssets().open(String.format("fonts/fonts.00%s", i));
			int readNum;
			byte[] data = new byte[1024];
			while ((readNum = input.read(data)) > 0) {
				output.write(data, 0, readNum);
			}
			output.flush();
			input.close();
		}
		output.close();
	}
	
	private static void copyHyqh70FromAssets(Context context,String path,String name) throws IOException {
		File destDir = new File(path);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		OutputStream output = new FileOutputStream(path + name);
		for (int i=1;i<=3;i++) {
			InputStream input = context.getAssets().open(String.format("fonts/HYQH70.00%s", i));
			int readNum;
			byte[] data = new byte[1024];
			while ((readNum = input.read(data)) > 0) {
				output.write(data, 0, readNum);
			}
			output.flush();
			input.close();
		}
		output.close();
	}
	
	/**
	 * Writes every entry of srcZip under path + entry name, creating parent directories as needed
	 * and replacing existing files. An exception on one entry is swallowed so the remaining
	 * entries are still extracted; failures opening the archive are printed.
	 */
	private static void unzipFonts(String path,String srcZip) {
		try {
			File zip = new File(srcZip);
			InputStream is = new FileInputStream(zip);
			ZipInputStream zis = new ZipInputStream(is);
			int count;
			byte[] data = new byte[4096];
			ZipEntry entry = null;
			while ((entry = zis.getNextEntry()) != null) {
				String name = entry.getName();
				try {
					if (entry.isDirectory()) {
						File destDir = new File(path + name);
						if(!destDir.exists()) {
							destDir.mkdirs();
						}
					} else {
						FileOutputStream fout = null;
						File destFile = new File(path + name);
						if (!destFile.exists()) {
							File dir = destFile.getParentFile();
							if (!dir.exists()) {
								dir.mkdirs();
							}
							destFile.createNewFile();
						} else {
							destFile.delete();
						}
						fout = new FileOutputStream(destFile);
						// ZipInputStream.read returns -1 at the end of the current entry, not of
						// the archive, so this loop copies exactly one file.
						while ((count = zis.read(data)) != -1) {
							fout.write(data, 0, count);
						}
						fout.close();
					}
				} catch (Exception e) {
				}
			}
			zis.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取字体的文件路径
	 */
	public static String getFontPath(String fontName) {
		// fontName must not be null. A name starting with File.separator is treated as a full path
		// and returned unchanged; any other name becomes the fonts directory + name + ".ttf", so
		// "yahei" maps to <fontsDir>yahei.ttf.
		return fontName.startsWith(File.separator)?fontName:(CacheManager.getFontsDataDir() + fontName + ".ttf");
	}
	
	/**
	 * 根据字体名称加载字体
	 * @param selectFont 要加载的字体名称
	 * @return 加载后的字体类型，如果字体文件不存在返回null
	 */
	public synchronized static Typeface loadTypeface(String selectFont) {
		// A missing file yields null instead of an exception; FontManager.getTypeface turns that
		// null into Typeface.DEFAULT.
		String fontPath = getFontPath(selectFont);
		File fontFile = new File(fontPath);
		if(fontFile.exists())
			return Typeface.createFromFile(fontPath);
		return null;
	}
	
	/**
	 * 根据字体路径加载字体
	 */
	public static Typeface loadTypefaceFromPath(String path) {
		File fontFile = new File(path);
		if(fontFile.exists())
			return Typeface.createFromFile(path);
	    return null;	    
	}
	
	/**
	 * 更改控件字体
	 */
	public static void applyTypeface(View root, Typeface tf) {
		// Walks the tree depth-first. A ViewGroup is only recursed into and is never given the
		// typeface itself. A leaf gets the typeface only when its current Typeface is a different
		// object. Each recursive call has its own try, so an exception in one child is printed and
		// its siblings are still processed.
		try {
			if(root instanceof ViewGroup) {
				ViewGroup container = (ViewGroup)root;
				int childCount = container.getChildCount();
				for(int i = 0; i < childCount; i++) {
					View child = container.getChildAt(i);
					applyTypeface(child, tf);
				}
			} else if(root instanceof TextView) {
				TextView tv = (TextView)root;
				if(tv.getTypeface() != tf) {
					tv.setTypeface(tf);
				}
			} else if (root instanceof BookNameAndStateView) {
				BookNameAndStateView bnASView = (BookNameAndStateView)root;
				if(bnASView.getTypeface() != tf) {
					bnASView.setTypeface(tf);
				}
			} else if (root instanceof PriceTextView) {
				PriceTextView pv = (PriceTextView)root;
				if(pv.getTypeface() != tf) {
					pv.setTypeface(tf);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
