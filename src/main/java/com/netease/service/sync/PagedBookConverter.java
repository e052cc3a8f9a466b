/*
 * Converts bookmarks, highlights and reading progress between server records and positions inside
 * a paginated book. The constructor picks a parser from the source type, target type and source,
 * derives a key from the user's stored record, and opens the book. Conversions find a chapter
 * through findPage or getPageByName, load its content through resolveChapter's cache, and
 * translate between chapter-wide character positions or fractions and a block index plus an
 * offset. locateByPosition and locateByOffset return through the shared segmentIndex and offset
 * fields, so each result must be read before the next call. The Raw methods copy fields across,
 * and only toModelHighlightRaw consults the book.
 */
package com.netease.service.sync;

import android.content.Context;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.cache.SoftCache;
import com.netease.pris.book.manager.BookDataSource;
import com.netease.pris.book.manager.BookSources;
import com.netease.pris.book.manager.EncryptedContainerParser;
import com.netease.pris.book.manager.EpubBookParser;
import com.netease.pris.book.manager.EpubFileParser;
import com.netease.pris.book.manager.TocCache;
import com.netease.pris.book.model.BookContent;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.book.model.Highlight;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.book.model.Note;
import com.netease.pris.book.model.TextBlock;
import com.netease.pris.cache.BookDao;
import com.netease.service.task.ServiceFacade;

public class PagedBookConverter implements BookConverter {

	/**
	 * This is null when createManager finds no matching parser, and close sets it back to null.
	 */
	private BookDataSource manager;

	String bookId;

	Context context;

	/**
	 * Outputs of locateByPosition and locateByOffset: the block index within the chapter and the
	 * character offset within that block.
	 */
	int segmentIndex;
	int offset;

	/**
	 * The key is decrypted only when the record and both its title and author exist; otherwise the
	 * book opens with a null key. When no parser matched, opening is skipped and isAvailable
	 * returns false.
	 */
	public PagedBookConverter(String aBookId, String path,
			MimeType sourceType, MimeType targetType, String source) {

		this.manager = createManager(sourceType, targetType, source);
		this.bookId = aBookId;
		this.context = ShareTextHelper.getContext();
		BookLayout record = BookDao.findBookRecord(this.context,
				ServiceFacade.getInstance().getUserName(), this.bookId);
		String key = null;
		if (record != null && record.title != null && record.author != null) {
			key = BookDao.decrypt(record.title, aBookId, record.author);
		}

		if (null != manager) {
			manager.openBook(path, key, this.bookId, false, false);
			manager.getCurrentBook();
		}

		// The cache is created even when manager is null, so close can clear it unconditionally.
		chapterCache = new SoftCache<String, BookContent>();
	}

	/**
	 * Returns cached content for ref.author, or loads it with findSection, stamps it with
	 * ref.author as its title and ref.chapterIndex as its current chapter, and caches it. A failed
	 * load is not cached, so the next call tries it again.
	 */
	private BookContent resolveChapter(ChapterInfo ref) {
		BookContent book = chapterCache.get(ref.author);
		if (null == book) {
			book = manager.findSection(ref);
			if (null != book) {
				book.setBookTitle(ref.author);
				book.setCurrentChapter(ref.chapterIndex);

				chapterCache.put(ref.author, book);
			}
		}
		return book;
	}

	private SoftCache<String, BookContent> chapterCache;

	/**
	 * Handles four source types, each needing a given target type and a source equal to
	 * SOURCE_SUBSCRIBE ignoring case; every other combination returns null. Example: APP_EPUB with
	 * TEXT_HTML gives an EpubFileParser, but APP_BOOK with TEXT_HTML gives null. source must be
	 * non-null whenever the type checks reach it.
	 */
	public BookDataSource createManager(MimeType sourceType,
			MimeType targetType, String source) {
		if (sourceType.equals(MimeType.APP_EPUB)) {
			if ((targetType.equals(MimeType.TEXT_XHTML) || targetType
					.equals(MimeType.TEXT_HTML))
					&& source.equalsIgnoreCase(BookSources.SOURCE_SUBSCRIBE)) {
				return new EpubFileParser();
			}
		} else if (sourceType.equals(MimeType.APP_BOOK)) {
			if (targetType.equals(MimeType.TEXT_XHTML)
					&& source.equalsIgnoreCase(BookSources.SOURCE_SUBSCRIBE)) {
				return new EpubBookParser();
			}
		} else if (sourceType.equals(MimeType.APP_ENCRYPTED)) {
			if (targetType.equals(MimeType.APP_CONTAINER)
					&& source.equalsIgnoreCase(BookSources.SOURCE_SUBSCRIBE)) {
				return new EncryptedContainerParser();
			}
		} else if (sourceType.equals(MimeType.APP_SERIAL)) {
			if (targetType.equals(MimeType.TEXT_XHTML)
					&& source.equalsIgnoreCase(BookSources.SOURCE_SUBSCRIBE)) {
				return new EpubBookParser();
			}
		}

		return null;
	}

	@Override
	public Highlight toModelHighlight(HighlightData dto) {
		Highlight highlight = new Highlight();
		highlight.bookId = dto.bookId;
		highlight.selectText = dto.selected;
		highlight.markText = dto.remark;
		// desc carries a single timestamp, which toDtoHighlight writes from modificationTime, so
		// the creation and modification times get the same value.
		highlight.createTime = TocCache.parseLongOrZero(dto.desc);
		highlight.modificationTime = TocCache.parseLongOrZero(dto.desc);
		highlight.uploadTime = dto.updated;
		highlight.scale = dto.percent / manager.getPageTotal();
		highlight.action = dto.action;
		highlight.revision = dto.color;
		highlight.serviceId = dto.serviceId;

		// findPage accepts either an href or a page name. A chapter it cannot find, or cannot
		// load, makes the whole conversion return null.
		ChapterInfo ref = findPage(dto.chapterId);
		if (ref == null)
			return null;

		BookContent book = resolveChapter(ref);
		if (null == book)
			return null;

		// Begin and end both take the one resolved chapter, so a highlight built here never spans
		// chapters.
		highlight.beginChapterId = book.getBookTitle();
		highlight.endChapterId = book.getBookTitle();
		highlight.beginChapterIndex = book.getCurrentChapter();
		highlight.endChapterIndex = book.getCurrentChapter();

		// Offsets here count empty blocks as zero length, matching toDtoHighlight, which sums
		// getChapterLength.
		if (!locateByPosition(book, dto.startPos))
			return null;
		highlight.beginParagraph = segmentIndex;
		highlight.beginWord = offset;

		if (!locateByPosition(book, dto.endPos))
			return null;
		highlight.endParagraph = segmentIndex;
		highlight.endWord = offset;

		// Ranges whose end block comes before the start block are rejected. Within a single block,
		// word order is not checked.
		if (highlight.beginParagraph > highlight.endParagraph)
			return null;

		return highlight;

	}

	@Override
	public HighlightData toDtoHighlight(Highlight model) {
		// Fields that need no book are filled first, so when the chapter is missing the partly
		// filled dto is still returned, with its positions and percent left at their defaults.
		HighlightData dto = new HighlightData();
		dto.serviceId = model.serviceId;
		dto.selected = model.selectText;
		dto.bookId = model.bookId;
		dto.chapterId = model.beginChapterId;
		dto.remark = model.markText;
		dto.updated = model.uploadTime;
		dto.action = model.action;
		dto.color = model.revision;
		dto.desc = String.valueOf(model.modificationTime);

		dto.platform = 0;

		ChapterInfo ref = manager.getPageByName(model.beginChapterId);
		if (ref == null)
			return dto;

		BookContent book = resolveChapter(ref);
		if (null == book)
			return dto;

		// When the parser can format the page, the chapter id sent becomes formatPage's author
		// value instead of the model's chapter name.
		ChapterInfo refWithHref = manager.formatPage(ref, new Object[0]);
		if (null != refWithHref)
			dto.chapterId = refWithHref.author;

		// Summing the block lengths before beginParagraph turns the position into a chapter-wide
		// character position. Example: blocks of 5, 0 and 7 with beginParagraph 2 and beginWord 3
		// give startPos 5 + 0 + 3 = 8.
		int start_offset = 0;
		for (int i = 0; i < model.beginParagraph; i++) {
			start_offset += book.getChapterLength(i);
		}

		dto.startPos = model.beginWord + start_offset;
		// The +1 makes the fraction include the character at startPos. startPos 8 in a
		// 40-character chapter gives 9/40 = 0.225, and the float cast keeps the division from
		// being integer division.
		dto.percent = (float) (dto.startPos + 1) / book.getTotalCharCount();

		int end_offset = 0;
		for (int i = 0; i < model.endParagraph; i++) {
			end_offset += book.getChapterLength(i);
		}

		dto.endPos = end_offset + model.endWord;

		return dto;
	}

	@Override
	public Note toModelBookmark(BookmarkData dto) {
		Note note = new Note();
		note.bookId = dto.bookId;
		note.style = dto.action;
		note.percent = dto.percent / manager.getPageTotal();
		note.syncTime = dto.updated;
		note.remark = dto.serviceId;
		// A single timestamp in desc feeds both times, mirroring toDtoBookmark, which writes
		// modificationTime there.
		note.modificationTime = TocCache.parseLongOrZero(dto.desc);
		note.createTime = TocCache.parseLongOrZero(dto.desc);

		ChapterInfo ref = findPage(dto.chapterId);
		if (ref == null)
			return null;

		BookContent book = resolveChapter(ref);
		if (null == book)
			return null;

		note.chapterId = book.getBookTitle();
		note.chapterIndex = book.getCurrentChapter();

		// Empty blocks count as one character here, as in toDtoBookmark and locateByOffset.
		int count = 0;
		for (int i = 0; i < book.getChapterCount(); i++) {
			TextBlock block = book.getChapter(i);
			if (block.getLength() == 0)
				count += 1;
			else
				count += block.getLength();
		}

		// The cast truncates toward zero, so 20 characters at 0.47 gives 9.
		int offset = (int) (count * dto.percent);

		// Subtracting one undoes the +1 in toDtoBookmark: offset 9 of 20 is sent as 0.5, and 20 ×
		// 0.5 = 10 maps back to 9.
		if (!locateByOffset(book, offset > 0 ? offset - 1 : offset))
			return null;

		note.markText = ref.text;
		note.paragraph = segmentIndex;
		note.word = this.offset;

		// The label defaults to the chapter entry's text. It is replaced by up to 15 characters of
		// the located block when that block exists and the word lies inside it.
		TextBlock block = book.getChapter(note.paragraph);
		if (block == null)
			return note;

		int len = block.getLength();
		if (len > note.word) {
			int huaxian_len = 15;
			// Example: word 10 in a 30-character block takes characters 10 to 25, which is 15
			// characters; in a 20-character block it takes the 10 characters up to the end.
			if (note.word + huaxian_len - 1 < len) {
				note.markText = block.getText().substring(note.word, note.word + huaxian_len);
			} else {
				note.markText = block.getText().substring(note.word, len);
			}
		}

		return note;
	}

	@Override
	public BookmarkData toDtoBookmark(Note model) {
		BookmarkData dto = new BookmarkData();
		dto.action = model.style;
		dto.bookId = model.bookId;
		dto.chapterId = model.chapterId;
		dto.desc = String.valueOf(model.modificationTime);
		dto.platform = 0;
		dto.serviceId = model.remark;
		dto.updated = model.syncTime;

		// When the chapter cannot be found or loaded, percent is set to 0 and the remaining fields
		// are sent as copied.
		ChapterInfo ref = manager.getPageByName(model.chapterId);
		if (ref == null) {
			dto.percent = 0;
			return dto;
		}
		BookContent book = resolveChapter(ref);
		if (null == book) {
			dto.percent = 0;
			return dto;
		}
		ChapterInfo refWithHref = manager.formatPage(ref, new Object[0]);
		if (null != refWithHref)
			dto.chapterId = refWithHref.author;

		// Example: blocks of 5, 0 and 7 with paragraph 2 and word 3 give offset 5 + 1 + 3 = 9 and
		// total 5 + 1 + 7 = 13, so percent is 10/13.
		int offset = 0;
		int total = 0;
		for (int i = 0; i < model.paragraph; i++) {
			TextBlock block = book.getChapter(i);
			if (block.getLength() == 0) {
				offset += 1;
				total += 1;
			} else {
				offset += block.getLength();
				total += block.getLength();
			}
		}
		offset += model.word;
		for (int i = model.paragraph; i < book.getChapterCount(); i++) {
			TextBlock block = book.getChapter(i);
			if (block.getLength() == 0)
				total += 1;
			else
				total += block.getLength();
		}

		// total is 0 only when the chapter has no blocks, because every empty block already counts
		// as 1.
		if (total > 0) {
			dto.percent = (float) (offset + 1) / total;
		} else {
			dto.percent = 0;
		}
		return dto;
	}

	@Override
	public ProgressData toDtoProgress(BookLayout model) {
		// This uses the same counting as toDtoBookmark, with endPage as the block index and
		// pageIndex as the offset within it. updated is stamped with the current time rather than
		// taken from the model.
		ProgressData dto = new ProgressData();
		dto.bookId = model.path;
		dto.chapterId = model.text;
		dto.updated = System.currentTimeMillis();
		dto.totalPercent = model.spacing;

		ChapterInfo ref = manager.getPageByName(model.text);
		if (ref == null) {
			dto.percent = 0;
			return dto;
		}
		BookContent book = resolveChapter(ref);
		if (null == book) {
			dto.percent = 0;
			return dto;
		}
		ChapterInfo refWithHref = manager.formatPage(ref, new Object[0]);
		if (null != refWithHref)
			dto.chapterId = refWithHref.author;

		int offset = 0;
		int total = 0;
		for (int i = 0; i < model.endPage; i++) {
			TextBlock block = book.getChapter(i);
			if (block.getLength() == 0) {
				offset += 1;
				total += 1;
			} else {
				offset += block.getLength();
				total += block.getLength();
			}
		}

		offset += model.pageIndex;
		for (int i = model.endPage; i < book.getChapterCount(); i++) {
			TextBlock block = book.getChapter(i);
			if (block.getLength() == 0)
				total += 1;
			else
				total += block.getLength();
		}

		if (total > 0) {
			dto.percent = (float) (offset + 1) / total;
		} else {
			dto.percent = 0;
		}

		return dto;
	}

	@Override
	public BookLayout toModelProgress(ProgressData dto) {
		// This is the inverse of toDtoProgress. It maps the chapter and fraction back to a block
		// in endPage and an offset in pageIndex, or returns null when any lookup fails.
		BookLayout layout = new BookLayout();

		ChapterInfo ref = findPage(dto.chapterId);
		if (ref == null)
			return null;

		BookContent book = resolveChapter(ref);
		if (null == book)
			return null;

		layout.path = dto.bookId;
		layout.text = book.getBookTitle();
		layout.startPage = book.getCurrentChapter();
		layout.lineHeight = dto.percent;
		// Combines the chapter index and the in-chapter fraction into a fraction of the whole
		// book. Example: chapter 3 of 10 at percent 0.5 gives 0.5/10 + 3/10 = 0.35.
		layout.spacing = layout.lineHeight / manager.getPageTotal()
				+ (float) (book.getCurrentChapter()) / manager.getPageTotal();
		layout.totalLength = dto.updated;

		int count = 0;
		for (int i = 0; i < book.getChapterCount(); i++) {
			TextBlock block = book.getChapter(i);
			if (block.getLength() == 0)
				count += 1;
			else
				count += block.getLength();
		}

		int offset = (int) (count * dto.percent);

		// Subtracting one here reverses the +1 applied in toDtoProgress, as toModelBookmark does.
		if (!locateByOffset(book, offset > 0 ? offset - 1 : offset))
			return null;

		layout.endPage = segmentIndex;
		layout.pageIndex = this.offset;

		return layout;
	}

	// Finds the block holding the given character position and stores it in segmentIndex/offset.
	private boolean locateByPosition(BookContent book, int position) {
		int total = 0;

		final int count = book.getChapterCount();
		for (int i = 0; i < count; i++) {
			TextBlock block = book.getChapter(i);

			// A position exactly at this block's end maps to the next non-empty block at offset 0,
			// and the lookup fails if only empty blocks follow. Example: blocks of 5, 0 and 7 with
			// position 5 land on block 2, offset 0.
			if (block.getLength() + total == position) {
				int next_len = 0;
				while (next_len == 0 && ++i < count) {
					TextBlock _nextBlock = book.getChapter(i);
					next_len = _nextBlock.getLength();
				}

				if (next_len > 0) {
					segmentIndex = i;
					offset = 0;
				} else
					return false;

				return true;
			} else if (block.getLength() + total > position) {
				segmentIndex = i;
				offset = position - total;

				return true;
			} else {
				total += block.getLength();
			}
		}

		// This is reached only when position is beyond the sum of all block lengths.
		return false;
	}

	// Same as locateByPosition, but an empty block counts as one character.
	private boolean locateByOffset(BookContent book, int offset) {
		int total = 0;

		final int count = book.getChapterCount();
		for (int i = 0; i < count; i++) {
			TextBlock block = book.getChapter(i);

			int _this_len = block.getLength() == 0 ? 1 : block.getLength();

			// Example: blocks of 5, 0 and 7 with offset 6 pass block 0, making total 5. The empty
			// block then counts as 1, and 5 + 1 == 6 moves to block 2 at offset 0.
			if (total + _this_len == offset) {
				int next_len = 0;
				// Because empty blocks count as 1, this loop stops at the very next block, empty
				// or not. It fails only when no block follows.
				while (next_len == 0 && ++i < count) {
					TextBlock _nextBlock = book.getChapter(i);
					next_len = _nextBlock.getLength();
					if (next_len == 0)
						next_len = 1;
				}

				if (next_len > 0) {
					segmentIndex = i;
					this.offset = 0;
				} else
					return false;

				return true;
			} else if (total + _this_len > offset) {
				segmentIndex = i;
				// The parameter shadows the field, so the result must be written through
				// this.offset.
				this.offset = offset - total;

				return true;
			} else {
				total += _this_len;
			}
		}

		return false;
	}

	@Override
	public void close() {
		if (null != manager) {
			manager.close();
			manager = null;
		}

		chapterCache.clear();
		chapterCache = null;
	}

	@Override
	public boolean isAvailable() {
		return manager != null;
	}

	@Override
	public Highlight toModelHighlightRaw(HighlightData dto) {
		Highlight highlight = new Highlight();
		highlight.bookId = dto.bookId;
		highlight.selectText = dto.selected;
		highlight.markText = dto.remark;
		highlight.createTime = TocCache.parseLongOrZero(dto.desc);
		highlight.modificationTime = TocCache.parseLongOrZero(dto.desc);
		highlight.uploadTime = dto.updated;
		highlight.scale = dto.percent;
		highlight.action = dto.action;
		highlight.revision = dto.color;
		highlight.serviceId = dto.serviceId;
		highlight.beginChapterId = dto.chapterId;
		highlight.beginWord = dto.startPos;
		highlight.endWord = dto.endPos;

		highlight.endChapterId = "";

		ChapterInfo ref = findPage(dto.chapterId);
		if (null != ref) {
			highlight.beginChapterIndex = ref.chapterIndex;
		}
		return highlight;
	}

	@Override
	public Note toModelBookmarkRaw(BookmarkData dto) {
		Note note = new Note();
		note.bookId = dto.bookId;
		note.style = dto.action;
		note.percent = dto.percent;
		note.syncTime = dto.updated;
		note.remark = dto.serviceId;
		note.markText = "";
		note.chapterId = dto.chapterId;
		note.chapterIndex = -1;
		note.createTime = TocCache.parseLongOrZero(dto.desc);
		note.modificationTime = TocCache.parseLongOrZero(dto.desc);
		return note;
	}

	@Override
	public HighlightData toDtoHighlightRaw(Highlight model) {
		HighlightData data = new HighlightData();
		data.bookId = model.bookId;
		data.selected = model.selectText;
		data.remark = model.markText;
		data.updated = model.uploadTime;
		data.percent = model.scale;
		data.action = model.action;
		data.color = model.revision;
		data.serviceId = model.serviceId;
		data.chapterId = model.beginChapterId;
		data.startPos = model.beginWord;
		data.endPos = model.endWord;
		data.desc = String.valueOf(model.modificationTime);
		return data;
	}

	@Override
	public BookmarkData toDtoBookmarkRaw(Note model) {
		BookmarkData note = new BookmarkData();
		note.bookId = model.bookId;
		note.action = model.style;
		note.percent = model.percent;
		note.updated = model.syncTime;
		note.serviceId = model.remark;
		note.chapterId = model.chapterId;
		note.desc = String.valueOf(model.modificationTime);
		return note;
	}

	/**
	 * Tries an href lookup first; on a hit, it resolves the link to its target entry and keeps the
	 * source entry's text as the label. Otherwise it treats the string as a page name.
	 */
	private ChapterInfo findPage(String href) {
		ChapterInfo sourceRef = manager.findPageByHref(href);
		if (sourceRef == null) {
			return manager.getPageByName(href);
		} else {
			ChapterInfo item = manager.resolveLink(sourceRef);
			item.text = sourceRef.text;
			return item;
		}
	}
}
