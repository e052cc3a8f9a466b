/*
 * Persists a book's table of contents as JSON under the cache root's book/toc directory, one file
 * per book id with a .toc or .spn suffix. Each save deletes the old file before calling writeToc,
 * and each load goes through readToc, which accepts only version 1 and deletes files of any other
 * version. clearToc removes both files. fileHash, createHighlightFileName and parseLongOrZero are
 * standalone helpers.
 */
package com.netease.pris.book.manager;

import android.text.TextUtils;

import com.netease.Log.Logger;
import com.netease.net.cache.CacheManager;
import com.netease.pris.book.model.ChapterInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TocCache {
	private static final String tocDir = CacheManager.getRootDir()
			+ "book/toc/";

	/**
	 * Joins the path's hashCode and the file's length as decimal text, then hashes that text:
	 * hashCode 123 and length 4567 give "Lc" plus "1234567".hashCode(). A missing file gives the
	 * empty string.
	 */
	public final static String fileHash(String path) {
		String hash = "";
		File bookFile = new File(path);
		if (null != bookFile && bookFile.exists()) {

			int code = path.hashCode();
			hash = hash + code;
			long timeLong = bookFile.length();
			hash = hash + timeLong;

			hash = "Lc" + hash.hashCode();
			
		}
		return hash;
	}

	public static boolean saveSpnToc(String bookId,
			final List<ChapterInfo> toc) {
		File fileSpn = new File(tocDir + bookId +".spn");
		if(fileSpn.exists()){
			fileSpn.delete();
		}
		return writeToc(fileSpn, bookId, toc);
	}
	
	public static boolean saveToc(String bookId,
			final List<ChapterInfo> toc) {
		File file = new File(tocDir + bookId + ".toc");
		if (file.exists()) {
			file.delete();
		}
		return writeToc(file, bookId, toc);
	}
	
	public static List<ChapterInfo> loadSpnToc(final String bookId) {
		return readToc(bookId, ".spn");
	}

	public static List<ChapterInfo> loadToc(final String bookId) {
		return readToc(bookId, ".toc");
	}

	private static boolean writeToc(File file, String bookId,
			final List<ChapterInfo> toc) {
		ensureTocDir();
		boolean succ = false;
		FileOutputStream fos = null;
		JSONObject tocRoot = new JSONObject();
		JSONArray tocArr = new JSONArray();
		// Fields map as follows: order from chapterIndex, level from paragraphIndex, contenthref
		// from title, chapterid from author and size from startOffset. readToc reverses this
		// mapping, so both must change together.
		try {
			tocRoot.put("version", 1);
			for (ChapterInfo chp : toc) {
				JSONObject tocItem = new JSONObject();
				tocItem.put("order", chp.chapterIndex);
				tocItem.put("level", chp.paragraphIndex);
				tocItem.put("text", chp.text);
				tocItem.put("contenthref", chp.title);
				tocItem.put("chapterid", chp.author);
				tocItem.put("size", chp.startOffset);

				tocArr.put(tocItem);
			}
			tocRoot.put("toc", tocArr);
			fos = new FileOutputStream(file);
			// getBytes uses the platform default charset, matching the new String call in readToc.
			fos.write(tocRoot.toString().getBytes());
			Logger.e("BookUtil", "toc file lenght:" + file.length());
			succ = true;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Any failure deletes the file, so a half-written table is not read back, and the caller
		// gets false.
		if (!succ) {
			if (file.exists()) {
				file.delete();
			}
		}

		return succ;
	}
	
	private static List<ChapterInfo> readToc(final String bookId, String suffix){
		File file = new File(tocDir + bookId + suffix);
		List<ChapterInfo> toc = null;
		// Returns null for a missing or unreadable file, malformed JSON, or a version other than
		// 1. A missing version reads as 0 and is treated like any other wrong version, so the file
		// is deleted.
		if (!file.exists()) {
			return toc;
		}
		FileInputStream fis = null;

		try {
			fis = new FileInputStream(file);
			byte[] tocBytes = new byte[(int) file.length()];
			fis.read(tocBytes);
			String tocString = new String(tocBytes);
			toc = new ArrayList<ChapterInfo>();
			JSONObject tocRoot = new JSONObject(tocString);
			if (tocRoot.optInt("version") == 1) {
				JSONArray tocArr = tocRoot.optJSONArray("toc");
				for (int i = 0; i < tocArr.length(); i++) {
					JSONObject tocItem = (JSONObject) tocArr.get(i);
					int order = tocItem.optInt("order");
					int level = tocItem.optInt("level");
					ChapterInfo chp = new ChapterInfo(order, level);
					chp.text = tocItem.optString("text");
					chp.title = tocItem.optString("contenthref");
					chp.startOffset = tocItem.optInt("size");
					chp.author = tocItem.optString("chapterid");
					toc.add(chp);
				}
			} else {
				toc = null;
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// The stream is closed before the delete; the finally block closes it again.
				file.delete();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
			toc = null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return toc;
	}

	/**
	 * Removes both cached tables of contents of the book.
	 */
	public static void clearToc(String bookId) {
		new File(tocDir + bookId + ".toc").delete();
		new File(tocDir + bookId + ".spn").delete();
	}

	private static void ensureTocDir() {
		File fdir = new File(tocDir);
		if (!fdir.exists()) {
			fdir.mkdirs();
		}
	}

	public static String createHighlightFileName() {
		// Calendar months are zero-based, hence the +1. No part is zero-padded, so 9:05:07
		// contributes "9-5-7".
		Calendar c = Calendar.getInstance();
		return new StringBuffer().append("pirs")
				.append("_").append("highlight").append("-")
				.append(c.get(Calendar.YEAR)).append("-")
				.append((c.get(Calendar.MONTH) + 1)).append("-")
				.append(c.get(Calendar.DAY_OF_MONTH)).append("-")
				.append(c.get(Calendar.HOUR_OF_DAY)).append("-")
				.append(c.get(Calendar.MINUTE)).append("-")
				.append(c.get(Calendar.SECOND)).toString();
	}

	/**
	 * Null, empty, non-numeric or out-of-range text all give 0 instead of throwing.
	 */
	public static long parseLongOrZero(String s) {
		try {
			return TextUtils.isEmpty(s) ? 0 : Long.parseLong(s);
		} catch (Exception e) {
			return 0;
		}
	}
}
