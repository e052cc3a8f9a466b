/*
 * Serves a UMD book as a book data source: parseContent opens the file named by bookId with
 * UmdReader and keeps the parsed header, whose book info becomes the shared book field. Chapter
 * content, images and the cover come from that same reader, so they return null until parsing
 * succeeds and again after close clears the state. formatPage and resolveLink map a numeric url to
 * the last chapter or page entry starting at or before it.
 */
package com.netease.pris.book.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.pris.book.formats.umd.UmdHeader;
import com.netease.pris.book.formats.umd.UmdReader;
import com.netease.pris.book.model.BookContent;
import com.netease.pris.book.model.ParsedBookInfo;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.book.model.MimeType;

import java.io.File;
import java.util.List;

public class ParsedBookManager extends AbstractBookDataSource {

	/**
	 * Set by parseContent and used by findSection, loadBitmap and loadCover; close sets it to null
	 * so those calls return null.
	 */
	UmdReader parser;
	private UmdHeader document;

	@Override
	protected boolean parseContent() {
		boolean ret = false;
		do {
			// Both must be set, but the file is opened from bookId, not filePath.
			if (bookId == null || filePath == null) {
				break;
			}
			File f = new File(bookId);
			if (false == f.exists() || false == f.isFile()) {
				break;
			}
			parser = new UmdReader(f, cacheEnabled);
			document = parser.parseBook();
			// A null header means the file could not be parsed as UMD, so false is returned and
			// book is left unchanged.
			if (document == null) {
				break;
			}

			book = document.getBookInfo();
			ret = true;
		} while (false);
		return ret;
	}

	@Override
	public void close() {
		bookId = null;
		book = null;
		filePath = null;
		parser = null;
		document = null;
	}

	@Override
	public int getFormatVersion() {
		return 0;
	}

	@Override
	public BookContent findSection(ChapterInfo chapter) {
		if (parser != null) {
			return parser.getChapter(chapter);
		}
		return null;
	}

	@Override
	public Bitmap loadBitmap(String src, float maxWidth, float maxHeight, BitmapFactory.Options bitmapOptions) {
		if (parser != null) {
			return parser.getScaledImage(src, maxWidth, maxHeight, bitmapOptions);
		}
		return null;
	}

	@Override
	public ParsedBookInfo getCurrentBook() {
		// Reads the info from the header rather than the book field, so it is null before parsing
		// and after close.
		return (document != null) ? document.getBookInfo() : null;
	}

	@Override
	public boolean canConvert(MimeType from, MimeType to, String finalPath) {
		// 目标或输入格式为 UMD
		return from.equals(MimeType.UMD) || to.equals(MimeType.UMD);
	}

	/**
	 * The url fields here hold page numbers (UmdReader puts them there), and a non-numeric one throws NumberFormatException. The
	 * method returns the last chapter whose start is at or before the page, which is the
	 * containing chapter when starts ascend.
	 */
	@Override
	public ChapterInfo formatPage(ChapterInfo chapter, Object... params) {
		ChapterInfo ci2 = null;

		String title = chapter.url;
		int pageNumber = Integer.parseInt(title);
		List<ChapterInfo> chapters = book.getChapters();
		if (chapters != null) {
			for (ChapterInfo ci : chapters) {
				if (pageNumber >= Integer.parseInt(ci.url)) {
					ci2 = ci;
				}
			}
		}
		return ci2;
	}

	@Override
	public ChapterInfo resolveLink(ChapterInfo chapter) {
		// Same search as formatPage, but over the page list: for a url of 12 and page starts 1, 10
		// and 20, the entry starting at 10 is returned.
		ChapterInfo ci2 = null;

		String title = chapter.url;
		int pageNumber = Integer.parseInt(title);
		List<ChapterInfo> pages = book.getPages();
		if (pages != null) {
			for (ChapterInfo ci : pages) {
				if (pageNumber >= Integer.parseInt(ci.url)) {
					ci2 = ci;
				}
			}
		}
		return ci2;
	}

	@Override
	public Bitmap loadCover(String src) {
		if (parser != null) {
			return parser.getImage(src);
		}
		return null;
	}

	@Override
	public String buildPath(String dp, String fn) {
		// The file name argument is ignored; the path depends only on dp through TocCache.
		return TocCache.fileHash(dp);
	}
}
