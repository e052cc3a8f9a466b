/*
 * Splits a text file into pages and reads them back, leaving line-end search and decoding to
 * subclasses for each encoding. scanPageOffsets skips startOffset bytes, then repeatedly jumps
 * about 64 KiB ahead and reads on until a line end, so each page ends on a line boundary; each
 * entry stores its byte offset in title and its byte length in startOffset. loadPage reads those
 * bytes back, decodes them and splits them into paragraphs.
 */
package com.netease.pris.book.manager;

import com.netease.pris.book.model.BookContent;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.book.model.TextBlock;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

abstract class TextLineReader {

	/**
	 * Splits on each CR or LF alone, so "a\r\nb" yields "a", an empty paragraph and "b".
	 */
	private static Pattern lineBreakPattern = Pattern.compile("[\r\n]");
	final int chunkSize = 65536;
	String filePath;
	int startOffset = 0;
	boolean keepWhitespace;

	public TextLineReader(String path, int start) {
		filePath = path;
		startOffset = start;
	}

	public void setKeepWhitespace(boolean turnOn){
		keepWhitespace = turnOn;
	}
	
	/**
	 * Expects chapter.title as "offset" or "offset#paragraph" and chapter.startOffset as the byte
	 * length; e.g. "65549#3" with length 4000 reads 4000 bytes from offset 65549 and marks
	 * paragraph 3. Read errors are printed and give null.
	 */
	BookContent loadPage(ChapterInfo chapter) {
		BookContent pc = null;
		do {
			String[] titles = chapter.title.split("#");
			if (titles == null || titles.length == 0) {
				break;
			}
			long startOffset = Long.parseLong(titles[0]);
			int paragraphIdx = 0;
			if (titles.length > 1) {
				paragraphIdx = Integer.parseInt(titles[1]);
			}

			FileInputStream fis = null;
			try {
				fis = new FileInputStream(filePath);
				fis.skip(startOffset);
				byte[] b = new byte[(int) chapter.startOffset];
				fis.read(b);
				String pageText = decode(b);
				pc = buildPage(pageText, startOffset, paragraphIdx, chapter.chapterIndex);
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
		} while (false);
		return pc;
	}

	List<ChapterInfo> scanPageOffsets() {
		List<ChapterInfo> pages = new ArrayList<ChapterInfo>();

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filePath);

			byte[] buf = new byte[1024];

			long skipped = 0;
			// The leading bytes are skipped only when the file holds at least that many; otherwise
			// scanning starts at 0.
			if (fis.available() >= startOffset) {
				skipped = fis.skip(startOffset);
			}
			if (skipped > startOffset) {
				return pages;
			}

			// start of the page being collected
			long savedOffset = skipped;
			// position reached in the file
			long offset = skipped;

			while (true) {
				long available = fis.available();
				if (0 >= available) {
					break;
				}
				// jump a chunk ahead, then look for the next line end
				long cursor;
				if (available > chunkSize) {
					cursor = fis.skip(chunkSize) + offset;
				} else {
					cursor = fis.skip(available) + offset;
				}

				while (true) {
					long sp = fis.read(buf);
					// A short read ends the page at the current stream position.
					if (sp < buf.length) {
						if (sp != -1) {
							cursor += sp;
						}
						addPageEntry(pages, savedOffset, (int) (cursor - savedOffset));
						savedOffset = cursor;
						offset = cursor;
						break;
					}
					long lineEnd = findLineEnd(buf, sp);
					if (lineEnd > -1) {
						// The page ends at the line end; bytes after it in this buffer belong to
						// the next page, while offset keeps the real stream position. With start
						// 3, a full 65536-byte skip and a line end at index 10: length 65539+10-3
						// = 65546, next page at 65549, stream at 66563.
						addPageEntry(pages, savedOffset, (int) (cursor + lineEnd - savedOffset));
						savedOffset = cursor + lineEnd;
						offset = cursor + sp;
						break;
					}
					cursor += sp;
				}
			}
			// Bytes read past the last recorded page end form a final page.
			if (savedOffset < offset) {
				addPageEntry(pages, savedOffset, (int) (offset - savedOffset));
			}
		} catch (FileNotFoundException err) {
			err.printStackTrace();
		} catch (IOException err) {
			err.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException err) {
				err.printStackTrace();
			}
		}
		return pages;
	}

	private void addPageEntry(List<ChapterInfo> pages, long offset, int len) {
		// Title and author both hold the byte offset as text, the form loadPage parses back.
		ChapterInfo tocInfo = new ChapterInfo(pages.size(), 0);
		tocInfo.title = String.valueOf(offset);
		tocInfo.author = tocInfo.title;
		tocInfo.startOffset = len;
		pages.add(tocInfo);
	}

	private BookContent buildPage(String pageText, long startOffset, int paragraphIdx, int chapterIndex) {
		if (pageText == null) {
			return null;
		}

		BookContent pc = new BookContent();
		pc.setCurrentChapter(chapterIndex);
		pc.setBookTitle(String.valueOf(startOffset));

		String[] paragraphs = lineBreakPattern.split(pageText);
		int len = 0;
		if (paragraphs != null) {
			len = paragraphs.length;
		}
        TextBlock tb;  
		for (int i = 0; i < len; i++) {
			tb = new TextBlock(paragraphs[i], keepWhitespace);
			// Only the paragraph named after '#' in the entry title gets a note with its index.
			if (paragraphIdx == i) {
				tb.setNote(String.valueOf(paragraphIdx));
			}
			pc.addChapter(tb);
		}
		return pc;
	}

	protected abstract long findLineEnd(byte[] buffer, long offset);

	protected abstract String decode(byte[] b);

}
