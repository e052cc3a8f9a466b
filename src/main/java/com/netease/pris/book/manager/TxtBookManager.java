/*
 * Serves a plain text book as a book data source. parseContent picks a line reader from the byte
 * order mark or a UTF-8 check, then builds the page list and the chapter list, in that order,
 * since the chapter search reads every page through that reader. Both lists are taken from
 * TocCache when cached for the file, otherwise scanned and saved. getCurrentBook attaches them to
 * the shared book, and formatPage and resolveLink match entries by the byte offset kept in their
 * titles.
 */
package com.netease.pris.book.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.pris.book.model.BookContent;
import com.netease.pris.book.model.ParsedBookInfo;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.book.model.TextBlock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TxtBookManager extends AbstractBookDataSource {

	private TextLineReader reader;
	/**
	 * Chapter heading: a word boundary, a fixed lead character, one or more digits or listed
	 * numeral characters, one of several unit characters, then up to 60 more characters of the
	 * line.
	 */
	private static String chapterRegex = "\\b\u7b2c([\\d\u96f6\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u4e03\u516b\u4e5d\u5341\u767e\u58f9\u8d30\u53c1\u8086\u4f0d\u9646\u67d2\u634c\u7396\u62fe]+)[\u90e8\u96c6\u5377\u7ae0\u8282\u56de].{0,60}";
	private static Pattern chapterPattern = Pattern.compile(chapterRegex);

	private List<ChapterInfo> pages;
	private List<ChapterInfo> chapters;

	@Override
	public boolean canConvert(MimeType from, MimeType to, String finalPath) {
		// either from or to is TXT
		return from.equals(MimeType.TXT) || MimeType.TXT.equals(to);
	}

	@Override
	public int getFormatVersion() {
		return 0;
	}

	@Override
	protected boolean parseContent() {
		boolean ret = false;
		do {
			if (bookId == null || filePath == null) {
				break;
			}
			File f = new File(bookId);
			if (false == f.exists() || false == f.isFile()) {
				break;
			}
			// The reader chosen here must exist before getPages and getChapters, which both read
			// through it.
			detectReader();
			getPages();
			getChapters();
			ret = true;
		} while (false);
		return ret;
	}

	@Override
	public void close() {
		book = null;
		bookId = null;
		filePath = null;
		reader = null;
		book = null;
		pages = null;
		chapters = null;
		System.gc();
	}

	@Override
	public BookContent findSection(ChapterInfo chapter) {
		return reader.loadPage(chapter);
	}

	@Override
	public Bitmap loadBitmap(String src, float maxWidth, float maxHeight, BitmapFactory.Options bitmapOptions) {
		return null;
	}

	@Override
	public ParsedBookInfo getCurrentBook() {
		if (book == null) {
			book = new ParsedBookInfo();
		}
		// Reattaches the current page and chapter lists on each call, creating the info object
		// when there is none.
		book.setPages(pages);
		book.setChapters(chapters);

		return book;
	}

	public List<ChapterInfo> getPages() {
		if (this.pages != null) {
			return pages;
		}

		// Cached offsets are used when TocCache has them for this path; otherwise the file is
		// scanned and the result saved for later opens.
		this.pages = TocCache.loadSpnToc(filePath);
		if (this.pages != null) {
			return this.pages;
		}

		this.pages = reader.scanPageOffsets();
		TocCache.saveSpnToc(filePath, pages);
		return this.pages;
	}

	public void setScanMode(boolean turnOn){
		reader.setKeepWhitespace(turnOn);
	}
	
	public List<ChapterInfo> getChapters() {
		if (this.chapters != null) {
			return this.chapters;
		}

		this.chapters = TocCache.loadToc(filePath);
		if (this.chapters != null) {
			return this.chapters;
		}

		// Pages are read with whitespace kept for the chapter search, then the mode is switched
		// off again.
		setScanMode(true);
		
		this.chapters = findChapters();
		
		setScanMode(false);
		
		TocCache.saveToc(filePath, chapters);

		return this.chapters;
	}

	private List<ChapterInfo> findChapters() {
		List<ChapterInfo> chapters = new ArrayList<ChapterInfo>();

		List<ChapterInfo> pages = getPages();
		if (pages != null) {
			BookContent content = null;
			int len = pages.size();
			for (int index = 0; index < len; index++) {
				if (content != null) {
					content.clear();
				}

				ChapterInfo chapterInfo = pages.get(index);
				content = findSection(chapterInfo);
				if (content != null) {
					for (int i = 0; i < content.getChapterCount(); i++) {
						TextBlock tb = content.getChapter(i);
						if (tb != null && tb.getText() != null && tb.getText().length() > 0) {
							// Only the first heading match in each paragraph is recorded, so one
							// page can yield several chapters.
							Matcher m = chapterPattern.matcher(tb.getText());
							if (m.find()) {
								int start = m.start();
								int end = m.end();
								if (start < end) {
									StringBuilder sb = new StringBuilder(tb.getText().substring(start, end));
									addChapter(chapters, chapterInfo, i, sb.toString());
								}
							}
						}
					}
				}
			}
		}
		return chapters;
	}

	private void addChapter(List<ChapterInfo> chapters, ChapterInfo page, int chapterIdx,
			String line) {
		// The entry keeps the page's byte length and gets the title "pageOffset#paragraph", which
		// loadPage parses, so loading a chapter loads its whole page with that paragraph marked;
		// author holds the chapter index.
		ChapterInfo info = new ChapterInfo(chapters.size(), page.paragraphIndex);
		info.startOffset = page.startOffset;

		info.author = "" + info.chapterIndex;
		info.title = page.title + "#" + String.valueOf(chapterIdx);

		info.text = line;

		chapters.add(info);
	}

	private void detectReader() {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(bookId);
			byte[] h = new byte[1024];
			int r = fis.read(h);
			// byte order marks
			if (r >= 2) {
				if ((h[0] == (byte) 0xfe) && (h[1] == (byte) 0xff)) {
					reader = new Utf16BeReader(bookId, 2);
					return;
				}
				if ((h[0] == (byte) 0xff) && (h[1] == (byte) 0xfe)) {
					reader = new Utf16LeReader(bookId, 2);
					return;
				}
				if (r >= 3) {
					if ((h[0] == (byte) 0xef) && (h[1] == (byte) 0xbb) && (h[2] == (byte) 0xbf)) {
						reader = new Utf8LineReader(bookId, 3);
						return;
					}
				}
			}
			// An empty file gives r of -1, so isUtf8 runs no loop steps and returns true, choosing
			// the UTF-8 reader.
			if (isUtf8(h, r)) {
				reader = new Utf8LineReader(bookId, 0);
				return;
			}
			reader = new GbkLineReader(bookId, 0);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private int toUnsigned(byte theByte) {
		// Maps -128..-1 to 128..255, e.g. (byte) 0xE4, which is -28, becomes 228.
		return (theByte < 0) ? 256 + theByte : theByte;
	}

	private boolean isUtf8(byte[] data, int len) {
		boolean hasTridentByte = false;
		int toCheck = len - 3;
		int asciiCount = 0;
		int firstPos = 0;
		// Positions run only up to len-3 so the lookahead of up to two bytes stays within the
		// bytes read; any other non-ASCII byte that does not start a two- or three-byte sequence
		// returns false at once.
		for (firstPos = 0; firstPos <= toCheck; firstPos++) {
			if (toUnsigned(data[firstPos]) < 128) {
				asciiCount++;
				continue; // ASCII char
			}
			if (((data[firstPos] & 0xE0) == 0xC0) && ((data[firstPos + 1] & 0xC0) == 0x80)) {
				firstPos++;
			} else if (((data[firstPos] & 0xF0) == 0xE0) && ((data[firstPos + 1] & 0xC0) == 0x80)
					&& ((data[firstPos + 2] & 0xC0) == 0x80)) {
				firstPos += 2;
			} else {
				return hasTridentByte;
			}
		}
		hasTridentByte = asciiCount != toCheck ? true : false;
		return hasTridentByte;
	}

	@Override
	public ChapterInfo formatPage(ChapterInfo chapter, Object... params) {
		ChapterInfo tocInfo = null;

		int paraIndex = 0;
		// params[1], when given, is the paragraph index within the page and must be an Integer.
		if (params.length > 1) {
			paraIndex = (Integer) params[1];
		}

		String title = chapter.title;
		List<ChapterInfo> chapters = book.getChapters();
		if (chapters != null) {
			for (ChapterInfo ci : chapters) {
				String chapterTitle = ci.title;
				String paraNo = null;

				// split off the paragraph index after '#'
				int pos = chapterTitle.indexOf('#');
				if (pos != -1) {
					paraNo = chapterTitle.substring(pos + 1);
					chapterTitle = chapterTitle.substring(0, pos);
				}

				// Among chapters on the same page, the last one whose paragraph is at or before
				// paraIndex wins: with "5000#2" then "5000#7", index 4 gives "5000#2" and 9 gives
				// "5000#7".
				if (title.equalsIgnoreCase(chapterTitle)) {
					int index = 0;
					if (paraNo != null) {
						index = Integer.parseInt(paraNo);
					}
					if (paraIndex >= index) {
						tocInfo = ci;
					}
				}
			}
		}
		return tocInfo;
	}

	@Override
	public ChapterInfo resolveLink(ChapterInfo chapter) {
		ChapterInfo tocInfo = null;

		String title = chapter.title;

		// drop the paragraph index after '#'
		int i = title.indexOf('#');
		if (i != -1) {
			title = title.substring(0, i);
		}

		List<ChapterInfo> pages = book.getPages();
		if (pages != null) {
			for (ChapterInfo ci : pages) {
				String pname = ci.title;
				if (title.equalsIgnoreCase(pname)) {
					tocInfo = ci;
					break;
				}
			}
		}
		return tocInfo;
	}

	@Override
	public Bitmap loadCover(String src) {
		return null;
	}

	@Override
	public String buildPath(String dp, String fn) {
		return TocCache.fileHash(dp);
	}

}
