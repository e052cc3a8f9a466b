/*
 * Converts highlights, bookmarks and reading progress between sync records and the reader's
 * models. Sync records locate text by a character offset or a percent of the whole book. The
 * models locate it by chapter index or id, paragraph and word. The constructor opens the text file
 * through a TxtBookManager and builds a table of character counts per chapter, which every
 * position conversion sums over. Converting to a record adds up counts and paragraph lengths;
 * converting back calls seekToOffset, which leaves its answer in four shared fields that the
 * caller reads straight after. The Raw methods copy fields with no position math.
 */
package com.netease.service.sync;

import android.content.Context;

import com.netease.Log.Logger;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.cache.SoftCache;
import com.netease.pris.book.manager.BookDataSource;
import com.netease.pris.book.manager.TocCache;
import com.netease.pris.book.manager.TxtBookManager;
import com.netease.pris.book.model.BookContent;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.book.model.ChapterRef;
import com.netease.pris.book.model.Highlight;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.book.model.Note;
import com.netease.pris.book.model.TextBlock;
import com.netease.pris.cache.BookDao;
import com.netease.service.task.ServiceFacade;

import java.util.Vector;

public class TxtProtocolHelp implements BookConverter {

	/**
	 * Character count per chapter, filled by loadSpineWordNum in page order; the conversions treat
	 * index i as the chapter at bookManager.getPageAt(i).
	 */
	Vector<Integer> spineWordCounts;
	String bookId;

	/**
	 * These four fields are the output of seekToOffset and are overwritten by each seek, so a
	 * caller must copy them before seeking again.
	 */
	String spineId;
	int spineIndex;
	int blockIndex;
	int offsetInBlock;
	/**
	 * Sum of spineWordCounts; whole-book offsets are divided by it to give percents.
	 */
	int totalWordNum = 0;
	Context context;
	private BookDataSource bookManager = new TxtBookManager();

	/**
	 * Sections keyed by ChapterInfo.author, filled by getChapterContent so repeated conversions
	 * reuse a loaded section.
	 */
	private SoftCache<String, BookContent> chapterCache;

	/**
	 * Gets the title from the current user's stored record, opens the file, sets scan mode and
	 * only then builds the count table, since counting may need to read the open book's sections.
	 */
	public TxtProtocolHelp(String bId, String filePath,
			MimeType mFileType, MimeType destMimeType, String encoding) {
		bookId = bId;
		context = ShareTextHelper.getContext();
		BookLayout urec = BookDao
				.findBookRecord(context, ServiceFacade.getInstance().getUserName(), bookId);
		String title = null;
		// The title is decrypted only when the record has both title and author, because the
		// author is an input to decryption; otherwise the book opens with a null title.
		if (urec != null && urec.title != null && urec.author != null) {
			title = BookDao.decrypt(urec.title, bId, urec.author);
		}
		if (bookManager != null) {
			bookManager.openBook(filePath, title, bookId, false, false);
			bookManager.getCurrentBook();
			((TxtBookManager) bookManager).setScanMode(true);
			loadSpineWordNum();
		}
		chapterCache = new SoftCache<String, BookContent>();
	}

	/**
	 * Prefers the comma-separated counts stored for the book, and otherwise counts every section
	 * and stores the list for next time. Example: a stored href of "120,0,80" gives counts [120,
	 * 0, 80] and a total of 200.
	 */
	private void loadSpineWordNum() {
		Logger.debug("TxtProtocolHelp", "loadSpineWordNum begin");
		spineWordCounts = new Vector<Integer>();
		ChapterRef[] bookBlocks = BookDao.queryBookBlocks(context, ServiceFacade.getInstance().getUserName(),
				bookId);
		if (bookBlocks != null) {
			Logger.debug("TxtProtocolHelp", "TxtProtocolHelp bookBlocks[0].mBlocks:"
					+ bookBlocks[0].href);
			// Only the first stored block is read; empty pieces between commas are skipped.
			String[] spineNum = bookBlocks[0].href.split(",");
			for (int i = 0, size = spineNum.length; i < size; i++) {
				if (spineNum[i].length() == 0) continue;
				int wordCount = Integer.parseInt(spineNum[i]);
				totalWordNum += wordCount;
				spineWordCounts.add(wordCount);
			}
		} else {
			int pageSize = bookManager.getPageTotal();
			StringBuffer stringBuffer = new StringBuffer();
			for (int i = 0; i < pageSize; ++i) {
				ChapterInfo chapInfo = bookManager.getPageAt(i);
				BookContent sec = bookManager.findSection(chapInfo);
				// A chapter with no section counts as zero, so the list stays aligned with page
				// indexes.
				int wordCount = null != sec ? sec.getTotalCharCount() : 0;
				totalWordNum += wordCount;
				spineWordCounts.add(wordCount);
				stringBuffer.append(wordCount);
				// Commas go only between counts, the format the stored branch splits.
				if (i != pageSize -1) {
					stringBuffer.append(",");
				}
			}
			ChapterRef chapterRef = new ChapterRef();
			chapterRef.name = bookId;
			chapterRef.href = stringBuffer.toString();
			BookDao.insertBookBlock(context, ServiceFacade.getInstance().getUserName(), chapterRef);
		}
		Logger.debug("TxtProtocolHelp", "TxtProtocolHelp loadSpineWordNum finish mTotalWordNum:"
				+ totalWordNum);
	}

	/**
	 * On a cache miss the section is loaded and tagged with chapInfo.author as its title and with
	 * the chapter index; seekToOffset reads that title back as the chapter id. A null section is
	 * not cached.
	 */
	private BookContent getChapterContent(ChapterInfo chapInfo) {
		BookContent section = chapterCache.get(chapInfo.author);
		if (section == null) {
			section = bookManager.findSection(chapInfo);
			if (section != null) {
				section.setBookTitle(chapInfo.author);
				section.setCurrentChapter(chapInfo.chapterIndex);
				chapterCache.put(chapInfo.author, section);
			}
		}
		return section;
	}

	@Override
	public Highlight toModelHighlight(HighlightData rawBookmark) {
		Highlight note = new Highlight();
		note.bookId = rawBookmark.bookId;
		note.selectText = rawBookmark.selected;
		note.markText = rawBookmark.remark;
		// desc carries the modification time as text, as written by toDtoHighlight; it fills both
		// times, and text that does not parse gives zero.
		note.createTime = TocCache.parseLongOrZero(rawBookmark.desc);
		note.modificationTime = TocCache.parseLongOrZero(rawBookmark.desc);
		note.uploadTime = rawBookmark.updated;
		note.action = rawBookmark.action;
		note.revision = rawBookmark.color;
		note.serviceId = rawBookmark.serviceId;

		// Null means the start offset could not be placed in the book.
		if (!seekToOffset(rawBookmark.startPos)) {
			return null;
		}

		note.beginChapterId = spineId;
		note.beginChapterIndex = spineIndex;
		note.beginParagraph = blockIndex;
		note.beginWord = offsetInBlock;

		// Subtracting the counts of earlier chapters gives the offset inside the start chapter.
		// Example: counts [100, 200] and start 149 give chapter 1 and inner offset 49, so scale is
		// 50/200/2 = 0.125.
		int offset = rawBookmark.startPos;
		for (int i=0; i<note.beginChapterIndex; ++i) {
			offset -= spineWordCounts.get(i);
		}
		note.scale = (offset+1) * 1.0f / spineWordCounts.get(note.beginChapterIndex) / bookManager.getPageTotal();
		// This seek overwrites the shared fields, which is why the start values are copied first.
		if (!seekToOffset(rawBookmark.endPos)) {
			return null;
		}

		note.endChapterId = spineId;
		note.endChapterIndex = spineIndex;
		note.endParagraph = blockIndex;
		note.endWord = offsetInBlock;

		return note;
	}

	@Override
	public HighlightData toDtoHighlight(Highlight note) {
		HighlightData rawBookmark = new HighlightData();
		rawBookmark.serviceId = note.serviceId;
		rawBookmark.selected = note.selectText;
		rawBookmark.bookId = note.bookId;
		rawBookmark.remark = note.markText;
		rawBookmark.updated = note.uploadTime;
		rawBookmark.action = note.action;
		rawBookmark.color = note.revision;
		rawBookmark.platform = 0;
		rawBookmark.desc = String.valueOf(note.modificationTime);

		// A negative chapter index selects lookup by chapter id.
		ChapterInfo chapInfo = null;
		if (note.beginChapterIndex >= 0) {
			chapInfo = bookManager.getPageAt(note.beginChapterIndex);
		} else {
			chapInfo = bookManager.getPageByName(note.beginChapterId);
		}
		BookContent sec = getChapterContent(chapInfo);

		// Adds the counts of chapters before the one found, matched by reference against
		// getPageAt, then the lengths of earlier paragraphs and the word offset. Example: counts
		// [100, 200], chapter 1, paragraphs of 30 and 40 before paragraph 2 and word 5 give
		// 100+70+5 = 175.
		int offset = 0;
		for (int i = 0; i < bookManager.getPageTotal(); ++i) {
			if (bookManager.getPageAt(i) == chapInfo) {
				break;
			}
			offset += spineWordCounts.get(i);
		}

		for (int i = 0; i < note.beginParagraph; ++i) {
			offset += sec.getChapterLength(i);
		}
		offset += note.beginWord;

		rawBookmark.startPos = offset;
		// Percent is 1-based over the whole book. Offset 149 of 300 words gives 0.5, and
		// toModelBookmark and toModelProgress undo it by subtracting one.
		rawBookmark.percent = ((offset + 1) * 1.0f) / totalWordNum;

		// The end offset is built the same way but sets no percent.
		if (note.endChapterIndex >= 0) {
			chapInfo = bookManager.getPageAt(note.endChapterIndex);
		} else {
			chapInfo = bookManager.getPageByName(note.endChapterId);
		}
		sec = getChapterContent(chapInfo);

		offset = 0;
		for (int i = 0; i < bookManager.getPageTotal(); ++i) {
			if (bookManager.getPageAt(i) == chapInfo) {
				break;
			}
			offset += spineWordCounts.get(i);
		}

		for (int i = 0; i < note.endParagraph; ++i) {
			offset += sec.getChapterLength(i);
		}
		offset += note.endWord;
		rawBookmark.endPos = offset;
		return rawBookmark;
	}

	@Override
	public BookmarkData toDtoBookmark(Note note) {
		BookmarkData rawChapterMark = new BookmarkData();
		// The note's style carries the action and its remark carries the serviceId, the reverse of
		// toModelBookmark.
		rawChapterMark.action = note.style;
		rawChapterMark.bookId = note.bookId;
		rawChapterMark.platform = 0;
		rawChapterMark.serviceId = note.remark;
		rawChapterMark.desc = String.valueOf(note.modificationTime);
		rawChapterMark.updated = note.syncTime;

		ChapterInfo chapInfo = null;
		if (note.chapterIndex >= 0) {
			chapInfo = bookManager.getPageAt(note.chapterIndex);
		} else {
			chapInfo = bookManager.getPageByName(note.chapterId);
		}
		BookContent sec = getChapterContent(chapInfo);
		int offset = 0;
		for (int i = 0; i < bookManager.getPageTotal(); ++i) {
			if (bookManager.getPageAt(i) == chapInfo) {
				break;
			}
			offset += spineWordCounts.get(i);
		}
		for (int i = 0; i < note.paragraph; ++i) {
			offset += sec.getChapterLength(i);
		}
		offset += note.word;
		// A bookmark record keeps only this percent, not a raw offset.
		rawChapterMark.percent = ((offset + 1) * 1.0f) / totalWordNum;
		return rawChapterMark;
	}

	@Override
	public Note toModelBookmark(BookmarkData rawChapterMark) {
		Note note = new Note();
		note.bookId = rawChapterMark.bookId;
		note.style = rawChapterMark.action;
		note.syncTime = rawChapterMark.updated;
		note.remark = rawChapterMark.serviceId;
		note.markText = "";
		note.createTime = TocCache.parseLongOrZero(rawChapterMark.desc);
		note.modificationTime = TocCache.parseLongOrZero(rawChapterMark.desc);

		// Zero is not decremented, so the smallest offset sought is 0.
		int offset = (int) (totalWordNum * rawChapterMark.percent);
		if(offset > 0){
			offset--;
		}
		if (!seekToOffset(offset)) {
			return null;
		}
		note.chapterId = spineId;
		note.chapterIndex = spineIndex;
		note.paragraph = blockIndex;
		note.word = offsetInBlock;

		// The percent stored on the note is relative to the chapter and divided by the page count,
		// as for highlight scale.
		for (int i=0; i<note.chapterIndex; ++i) {
			offset -= spineWordCounts.get(i);
		}
		note.percent = (offset+1) * 1.0f / spineWordCounts.get(note.chapterIndex) / bookManager.getPageTotal();
		
		// The mark text is an extra: if the chapter, section or paragraph can't be loaded, the
		// note is still returned with empty mark text.
		ChapterInfo chapInfo = bookManager.getPageAt(note.chapterIndex);
		if (chapInfo == null) {
			return note;
		}
		BookContent sec = getChapterContent(chapInfo);
		if (sec == null) {
			return note;
		}
		TextBlock textBlock = sec.getChapter(note.paragraph);
		if (textBlock == null) {
			return note;
		}
		// Mark text is at most 15 characters taken from the bookmark position
		int textLength = textBlock.getLength();
		if (textLength > note.word) {
			// Example: word 10 in a 30-character paragraph takes characters 10 to 24, while in a
			// 20-character paragraph it takes only 10 to 19.
			if (note.word + 15 - 1 < textLength) {
				note.markText = textBlock.getText().substring(note.word,
						(note.word + 15));
			} else {
				note.markText = textBlock.getText().substring(note.word, textLength);
			}
		}
		return note;
	}

	@Override
	public ProgressData toDtoProgress(BookLayout pos) {
		ProgressData rawLocation = new ProgressData();
		// BookLayout fields are reused as a position: path holds the book id and spacing holds the
		// whole-book percent, and toModelProgress fills the same fields back.
		rawLocation.bookId = pos.path;
		// The update time is the moment of conversion, not a time taken from the layout.
		rawLocation.updated = System.currentTimeMillis();
		rawLocation.totalPercent = pos.spacing;

		ChapterInfo chapInfo = null;
		if (pos.startPage >= 0) {
			chapInfo = bookManager.getPageAt(pos.startPage);
		} else {
			chapInfo = bookManager.getPageByName(pos.text);
		}
		BookContent sec = getChapterContent(chapInfo);
		int offset = 0;
		for (int i = 0; i < bookManager.getPageTotal(); ++i) {
			if (bookManager.getPageAt(i) == chapInfo) {
				break;
			}
			offset += spineWordCounts.get(i);
		}
		for (int i = 0; i < pos.endPage; ++i) {
			offset += sec.getChapterLength(i);
		}
		// pageIndex is the word offset in the paragraph, endPage is the paragraph, startPage is
		// the chapter index and text is the chapter id, matching the assignments in toModelProgress.
		rawLocation.percent = ((pos.pageIndex + offset + 1) * 1.0f) / totalWordNum;
		return rawLocation;
	}

	@Override
	public BookLayout toModelProgress(ProgressData rawLocation) {
		BookLayout pos = new BookLayout();
		pos.path = rawLocation.bookId;
		// totalLength carries the record's update time.
		pos.totalLength = rawLocation.updated;

		int offset = (int) (totalWordNum * rawLocation.percent);
		if(offset > 0){
			offset--;
		}
		if (!seekToOffset(offset)) {
			return null;
		}

		pos.text = spineId;
		pos.startPage = spineIndex;
		pos.endPage = blockIndex;
		pos.pageIndex = offsetInBlock;

		for (int i=0; i<pos.startPage; ++i) {
			offset -= spineWordCounts.get(i);
		}
		// lineHeight holds the 1-based fraction inside the chapter; scale divides it by the page
		// count, as in toModelHighlight.
		pos.lineHeight = ((offset + 1) * 1.0f) / spineWordCounts.get(pos.startPage);
		pos.scale = pos.lineHeight / bookManager.getPageTotal();
		// The received percent is kept as is, not recomputed from the sought position.
		pos.spacing = rawLocation.percent;

		return pos;
	}

	@Override
	public Highlight toModelHighlightRaw(HighlightData rawBookmark) {
		// Copies fields one to one with no seeking, so it needs neither the book nor the count
		// table; the word fields carry the raw start and end offsets.
		Highlight note = new Highlight();
		note.bookId = rawBookmark.bookId;
		note.selectText = rawBookmark.selected;
		note.markText = rawBookmark.remark;
		note.createTime = TocCache.parseLongOrZero(rawBookmark.desc);
		note.modificationTime = TocCache.parseLongOrZero(rawBookmark.desc);
		note.uploadTime = rawBookmark.updated;
		note.scale = rawBookmark.percent;
		note.action = rawBookmark.action;
		note.revision = rawBookmark.color;
		note.serviceId = rawBookmark.serviceId;
		note.beginChapterId = rawBookmark.chapterId;
		note.beginWord = rawBookmark.startPos;
		note.endWord = rawBookmark.endPos;
		note.endChapterId = "";
		return note;
	}

	@Override
	public HighlightData toDtoHighlightRaw(Highlight note) {
		HighlightData bookmark = new HighlightData();
		bookmark.serviceId = note.serviceId;
		bookmark.selected = note.selectText;
		bookmark.bookId = note.bookId;
		bookmark.remark = note.markText;
		bookmark.updated = note.uploadTime;
		bookmark.percent = note.scale;
		bookmark.action = note.action;
		bookmark.color = note.revision;
		bookmark.chapterId = note.beginChapterId;
		bookmark.startPos = note.beginWord;
		bookmark.endPos = note.endWord;
		bookmark.desc = String.valueOf(note.modificationTime);
		return bookmark;
	}

	@Override
	public Note toModelBookmarkRaw(BookmarkData rawChapterMark) {
		Note note = new Note();
		note.bookId = rawChapterMark.bookId;
		note.style = rawChapterMark.action;
		note.percent = rawChapterMark.percent;
		note.syncTime = rawChapterMark.updated;
		note.remark = rawChapterMark.serviceId;
		note.markText = "";
		note.chapterId = rawChapterMark.chapterId;
		// -1 makes toDtoBookmark find the chapter by chapterId instead of by index.
		note.chapterIndex = -1;
		note.createTime = TocCache.parseLongOrZero(rawChapterMark.desc);
		note.modificationTime = TocCache.parseLongOrZero(rawChapterMark.desc);
		return note;
	}

	@Override
	public BookmarkData toDtoBookmarkRaw(Note note) {
		// The stored percent is copied unchanged instead of being derived from chapter, paragraph
		// and word.
		BookmarkData rawChapterMark = new BookmarkData();
		rawChapterMark.bookId = note.bookId;
		rawChapterMark.action = note.style;
		rawChapterMark.percent = note.percent;
		rawChapterMark.updated = note.syncTime;
		rawChapterMark.serviceId = note.remark;
		rawChapterMark.chapterId = note.chapterId;
		rawChapterMark.desc = String.valueOf(note.modificationTime);
		return rawChapterMark;
	}

	// Resolves a character offset in the whole book into spineId, spineIndex,
	// blockIndex and offsetInBlock; an offset at a boundary moves to the next non-empty part.
	private boolean seekToOffset(int offset) {
		// offsetAccumlate holds the characters in all chapters before idx while the loop walks
		// forward.
		int offsetAccumlate = 0;
		int mIndex = spineWordCounts.size();
		int idx;
		for (idx = 0; idx < mIndex; ++idx) {
			int wordCount = spineWordCounts.get(idx);
			// An offset exactly at a chapter's end belongs to the first character of the next
			// non-empty chapter. Example: counts [100, 0, 80] and offset 100 skip chapter 1 and
			// land in chapter 2. If no later chapter has text, the seek fails.
			if (offsetAccumlate + wordCount == offset) {
				int wordsInNextSpine = 0;
				while (true) {
					// Each non-empty chapter found returns inside the loop, so the loop breaks
					// only after the last chapter.
					if (wordsInNextSpine != 0 || ++idx >= mIndex)
						break;
					wordsInNextSpine = spineWordCounts.get(idx);
					if (wordsInNextSpine > 0) {
						spineIndex = idx;
						ChapterInfo info = bookManager.getPageAt(spineIndex);
						if (info == null) {
							return false;
						}
						BookContent sec = getChapterContent(info);
						if (sec == null) {
							return false;
						} else {
							spineId = sec.getBookTitle();

							wordsInNextSpine = 0;
							int blockTot = sec.getChapterCount();
							int jdx = -1;
							// Skips empty paragraphs; jdx starts at -1 so the first test reads
							// paragraph 0.
							while (wordsInNextSpine == 0 && ++jdx < blockTot) {
								wordsInNextSpine = sec.getChapter(jdx).getLength();
							}
							if (wordsInNextSpine > 0) {
								blockIndex = jdx;
								offsetInBlock = 0;
								return true;
							}
							return false;
						}
					}
				}
				return false;
			} else if (offsetAccumlate + wordCount > offset) {
				spineIndex = idx;
				offsetAccumlate = offset - offsetAccumlate;
				ChapterInfo info = bookManager.getPageAt(spineIndex);
				if (info == null) {
					return false;
				}
				BookContent sec = getChapterContent(info);
				if (sec == null) {
					return false;
				} else {
					spineId = sec.getBookTitle();
					int blockTot = sec.getChapterCount();
					int jdx, wcAccumlate;
					jdx = wcAccumlate = 0;
					while (true) {
						// Running out of paragraphs before reaching the offset fails, as when
						// stored counts exceed the loaded section.
						if (jdx >= blockTot) {
							return false;
						}

						TextBlock block = sec.getChapter(jdx);
						int blockLen = block.getLength();
						// Paragraphs follow the same boundary rule. Example: with paragraphs of 30
						// and 40, inner offset 30 gives paragraph 1 at offset 0, and inner offset
						// 35 gives paragraph 1 at offset 5.
						if (blockLen + wcAccumlate == offsetAccumlate) {
							blockLen = 0;
							while (blockLen == 0 && ++jdx < blockTot) {
								blockLen = sec.getChapter(jdx).getLength();
							}
							if (blockLen > 0) {
								blockIndex = jdx;
								offsetInBlock = 0;
								return true;
							}
							return false;
						} else if (blockLen + wcAccumlate > offsetAccumlate) {
							blockIndex = jdx;
							offsetInBlock = offsetAccumlate - wcAccumlate;
							return true;
						} else if (blockLen + wcAccumlate < offsetAccumlate)
							wcAccumlate += blockLen;
						jdx++;
					}
				}
			}
			// Only a chapter wholly before the offset reaches this point, because the other two
			// cases return.
			if (offsetAccumlate + wordCount < offset)
				offsetAccumlate += wordCount;
		}

		// An offset at or beyond the total character count ends here.
		return false;
	}

	@Override
	public void close() {
		// Nulling the manager is what makes isAvailable report false.
		if (bookManager != null) {
			bookManager.close();
			bookManager = null;
		}

		chapterCache.clear();
		chapterCache = null;
	}

	@Override
	public boolean isAvailable() {
		return bookManager != null;
	}


}
