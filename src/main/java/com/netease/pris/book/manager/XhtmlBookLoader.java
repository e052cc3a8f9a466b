/*
 * Serves a single XHTML file as a one-chapter book through the inherited data-source fields.
 * parseContent builds a book whose only chapter has bookId as its title and filePath as its
 * author. findSection parses the file named by a chapter's title with HtmlParser, and close clears
 * both bookId and book. Cover and bitmap loading follow the container reader but allow up to three
 * attempts after an OutOfMemoryError.
 */
package com.netease.pris.book.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.Log.Logger;
import com.netease.pris.book.formats.html.HtmlParser;
import com.netease.pris.book.model.BookContent;
import com.netease.pris.book.model.ParsedBookInfo;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.book.natives.NEFile;

import java.io.InputStream;

public class XhtmlBookLoader extends AbstractBookDataSource {

	private static final String TAG = "XhtmlParser";

	@Override
	public void close() {
		bookId = null;
		book = null;
	}

	@Override
	public ParsedBookInfo getCurrentBook() {
		return book;
	}
	
	@Override
	protected boolean parseContent() {
		book = new ParsedBookInfo();
		ChapterInfo firstSection = new ChapterInfo(0, 0);
		firstSection.author = filePath;
		firstSection.title = bookId;
		book.addChapter(firstSection);
		return true;
	}

	@Override
	public BookContent findSection(ChapterInfo ch) {
		NEFile srcFile = NEFile.createFileByPath(ch.title);
		return new HtmlParser().parse(srcFile);
	}

	@Override
	public Bitmap loadCover(String path) {
		int i = 0;
		Bitmap cover = null;
		InputStream inputStream = null;
		// Each OutOfMemoryError recycles any partial bitmap, requests a collection and waits 100
		// ms before the next attempt, with at most three attempts; after the third the method
		// returns null. Other exceptions return null at once.
		while (i < 3) {
			try {
				i++;
				NEFile coverFile = NEFile.createFileByPath(path);
				inputStream = coverFile.getInputStream();
				cover = BitmapFactory.decodeStream(inputStream, null, null);
				inputStream.close();
				return cover;
			} catch (OutOfMemoryError e) {
				Logger.d(TAG, "get original bitmap oom error = " + e.getMessage());
				if (cover != null) {
					cover.recycle();
					cover = null;
				}
				System.gc();
				try {
					Thread.sleep(100);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			} catch (Exception e) {
				Logger.d(TAG, "get original bitmap error = " + e.getMessage());
				if (cover != null) {
					cover.recycle();
					cover = null;
				}
				return cover;
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
						inputStream = null;
					} catch (Exception ignored) {
					}
				}
			}
		}
		return cover;
	}

	@Override
	public Bitmap loadBitmap(String path, float reqW, float requireH, BitmapFactory.Options options) {
		int i = 0;
		Bitmap res = null;
		InputStream inputStream = null;
		while (i < 3) {
			try {
				i++;
				NEFile file = NEFile.createFileByPath(path);
				if (options.inJustDecodeBounds) {
					inputStream = file.getInputStream();
					BitmapFactory.decodeStream(inputStream, null, options);
					//获取到options的长宽了。然后close掉这个流。
					inputStream.close();
				} else {
					//第一次true读了options.inSampleSize然后在设置inSampleSize为一个合适的值。
					options.inJustDecodeBounds = true;
					inputStream = file.getInputStream();
					BitmapFactory.decodeStream(inputStream, null, options);
					inputStream.close();

					float scaleWidth = (float) options.outWidth / reqW;
					float scaleHeight = (float) options.outHeight / requireH;
					float scale = scaleWidth > scaleHeight ? scaleWidth : scaleHeight;
					options.inSampleSize = Math.round(scale);
					if (options.inSampleSize < 1)
						options.inSampleSize = 1;

					options.inJustDecodeBounds = false;
					inputStream = file.getInputStream();
					res = BitmapFactory.decodeStream(inputStream, null, options);
					inputStream.close();
				}
				return res;
			} catch (OutOfMemoryError e) {
				Logger.d(TAG, "loadBitmap load bitmap oom error = " + e.getMessage());
				if (res != null) {
					res.recycle();
					res = null;
				}
				System.gc();
				try {
					Thread.sleep(100);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			} catch (Exception e) {
				Logger.d(TAG, "loadBitmap load bitmap error = " + e.getMessage());
				if (res != null) {
					res.recycle();
					res = null;
				}
				return res;
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
						inputStream = null;
					} catch (Exception ignored) {
					}
				}
			}
		}
		return res;
	}

	@Override
	public int getFormatVersion() {
		return 0;
	}

	/**
	 * True when either side is XHTML; charset is not consulted.
	 */
	@Override
	public boolean canConvert(MimeType srcFormat, MimeType dstFormat, String charset) {
		if(srcFormat.equals(MimeType.XHTML) 
				|| dstFormat.equals(MimeType.XHTML)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * The path is TocCache.fileHash of bookId; fontClass is ignored.
	 */
	@Override
	public String buildPath(String bookId, String fontClass) {
		return TocCache.fileHash(bookId);
	}
}
