package com.netease.service.sync;

import android.content.Context;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.cache.SoftCache;
import com.netease.pris.book.manager.BookDataSource;
import com.netease.pris.book.manager.BookSources;
import com.netease.pris.book.manager.EncryptedContainerParser;
import com.netease.pris.book.manager.EpubBookParser;
import com.netease.pris.book.manager.EpubParser2;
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

/**
 * Maps server character positions to block and offset positions inside a formatted chapter. Every
 * method that looks up a chapter dereferences manager, so check isAvailable() first.
 */
public class PagedBookConverter implements BookConverter {

	private BookDataSource manager;

	String bookId;

	Context context;

	/**
	 * Outputs of locateByPosition and locateByOffset, valid only right after a true return.
	 * Because this state is shared, one instance should not convert on several threads at once.
	 */
	int segmentIndex;
	int offset;

	public PagedBookConverter(String aBookId, String path,
			MimeType sourceType, MimeType targetType, String source) {

		this.manager = createManager(sourceType, targetType, source);
		this.bookId = aBookId;
		this.context = ShareTextHelper.getContext();
		BookLayout record = BookDao.findBookRecord(this.context,
				ServiceFacade.getInstance().getUserName(), this.bookId);
		String key = null;
		if (record != null && record.cipherKey != null && record.cipherSeed != null) {
			key = BookDao.decryptText(record.cipherKey, aBookId, record.cipherSeed);
		}

		if (null != manager) {
			manager.openBook(path, key, this.bookId, false, false);
			manager.getCurrentBook();
		}

		chapterCache = new SoftCache<String, BookContent>();
	}

	/**
	 * Caches formatted chapters by href. The content's title is set to the href, which is why
	 * callers read getBookTitle() as a chapter id. A null format result is not cached and is
	 * retried on the next call.
	 */
	private BookContent resolveChapter(ChapterInfo ref) {
		BookContent book = chapterCache.get(ref.title);
		if (null == book) {
			book = manager.formatPage(ref);
			if (null != book) {
				book.setBookTitle(ref.title);
				book.setCurrentChapter(ref.chapterIndex);

				chapterCache.put(ref.title, book);
			}
		}
		return book;
	}

	private SoftCache<String, BookContent> chapterCache;

	/**
	 * Returns null for any type and source pair not listed here, which leaves isAvailable() false.
	 * The source match ignores case.
	 */
	public BookDataSource createManager(MimeType sourceType,
			MimeType targetType, String source) {
		if (sourceType.equals(MimeType.APP_EPUB)) {
			if ((targetType.equals(MimeType.TEXT_XHTML) || targetType
					.equals(MimeType.TEXT_HTML))
					&& source.equalsIgnoreCase(BookSources.SOURCE_SUBSCRIBE)) {
				return new EpubParser2();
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
	public Highlight toModelBookmark(HighlightData dto) {
		Highlight highlight = new Highlight();
		highlight.id = dto.id;
		highlight.text = dto.text;
		highlight.comment = dto.comment;
		highlight.createTime = TocCache.parseLong(dto.time);
		highlight.updateTime = TocCache.parseLong(dto.time);
		highlight.bookId = dto.bookId;
		highlight.progress = dto.progress / manager.getPageTotal();
		highlight.color = dto.color;
		highlight.type = dto.type;
		highlight.userId = dto.userId;

		ChapterInfo ref = findPage(dto.chapterId);
		if (ref == null)
			return null;

		BookContent book = resolveChapter(ref);
		if (null == book)
			return null;

		highlight.startChapterId = book.getBookTitle();
		highlight.endChapterId = book.getBookTitle();
		highlight.startChapterIndex = book.getCurrentChapter();
		highlight.endChapterIndex = book.getCurrentChapter();

		// Offsets here count empty blocks as zero length, matching toDtoBookmark, which sums
		// getChapterLength.
		if (!locateByPosition(book, dto.startOffset))
			return null;
		highlight.startParagraph = segmentIndex;
		highlight.startOffset = offset;

		if (!locateByPosition(book, dto.endOffset))
			return null;
		highlight.endParagraph = segmentIndex;
		highlight.endOffset = offset;

		// Only paragraph order is checked; within one paragraph any offsets are accepted.
		if (highlight.startParagraph > highlight.endParagraph)
			return null;

		return highlight;

	}

	@Override
	public HighlightData toDtoBookmark(Highlight model) {
		HighlightData dto = new HighlightData();
		dto.userId = model.userId;
		dto.text = model.text;
		dto.id = model.id;
		dto.chapterId = model.startChapterId;
		dto.comment = model.comment;
		dto.bookId = model.bookId;
		dto.color = model.color;
		dto.type = model.type;
		dto.time = String.valueOf(model.updateTime);

		dto.status = 0;

		// If the chapter cannot be found or formatted, the dto is returned without offsets or
		// progress.
		ChapterInfo ref = manager.getPageByName(model.startChapterId);
		if (ref == null)
			return dto;

		BookContent book = resolveChapter(ref);
		if (null == book)
			return dto;

		ChapterInfo refWithHref = manager.getPageWithHref(ref, new Object[0]);
		if (null != refWithHref)
			dto.chapterId = refWithHref.title;

		// Flattens paragraph plus offset into a chapter-wide character position, the inverse of
		// locateByPosition.
		int start_offset = 0;
		for (int i = 0; i < model.startParagraph; i++) {
			start_offset += book.getChapterLength(i);
		}

		dto.startOffset = model.startOffset + start_offset;
		// Example: startOffset 9 in a 20-character chapter gives progress 0.5.
		dto.progress = (float) (dto.startOffset + 1) / book.getTotalCharCount();

		int end_offset = 0;
		for (int i = 0; i < model.endParagraph; i++) {
			end_offset += book.getChapterLength(i);
		}

		dto.endOffset = end_offset + model.endOffset;

		return dto;
	}

	@Override
	public Note toModelChapter(BookmarkData dto) {
		Note note = new Note();
		note.id = dto.id;
		note.title = dto.title;
		note.progress = dto.progress / manager.getPageTotal();
		note.bookId = dto.bookId;
		note.userId = dto.userId;
		note.updateTime = TocCache.parseLong(dto.time);
		note.createTime = TocCache.parseLong(dto.time);

		ChapterInfo ref = findPage(dto.chapterId);
		if (ref == null)
			return null;

		BookContent book = resolveChapter(ref);
		if (null == book)
			return null;

		note.chapterId = book.getBookTitle();
		note.chapterIndex = book.getCurrentChapter();

		// Empty blocks count as one character here, as in toDtoChapter and locateByOffset.
		int count = 0;
		for (int i = 0; i < book.getChapterCount(); i++) {
			TextBlock block = book.getChapter(i);
			if (block.getLength() == 0)
				count += 1;
			else
				count += block.getLength();
		}

		int offset = (int) (count * dto.progress);

		// Subtracting one undoes the +1 in toDtoChapter: offset 9 of 20 is sent as 0.5, and 20 ×
		// 0.5 = 10 maps back to 9.
		if (!locateByOffset(book, offset > 0 ? offset - 1 : offset))
			return null;

		note.text = ref.title;
		note.paragraphIndex = segmentIndex;
		note.charOffset = this.offset;

		TextBlock block = book.getChapter(note.paragraphIndex);
		if (block == null)
			return note;

		int len = block.getLength();
		if (len > note.charOffset) {
			// Takes a snippet of at most 15 characters from the bookmark position, stopping at the
			// block end. Example: length 20 and charOffset 10 give characters 10 to 19.
			int huaxian_len = 15;
			if (note.charOffset + huaxian_len - 1 < len) {
				note.text = block.getText().substring(note.charOffset, note.charOffset + huaxian_len);
			} else {
				note.text = block.getText().substring(note.charOffset, len);
			}
		}

		return note;
	}

	@Override
	public BookmarkData toDtoChapter(Note model) {
		BookmarkData dto = new BookmarkData();
		dto.title = model.title;
		dto.id = model.id;
		dto.chapterId = model.chapterId;
		dto.time = String.valueOf(model.updateTime);
		dto.status = 0;
		dto.userId = model.userId;

		ChapterInfo ref = manager.getPageByName(model.chapterId);
		if (ref == null) {
			dto.progress = 0;
			return dto;
		}
		BookContent book = resolveChapter(ref);
		if (null == book) {
			dto.progress = 0;
			return dto;
		}
		ChapterInfo refWithHref = manager.getPageWithHref(ref, new Object[0]);
		if (null != refWithHref)
			dto.chapterId = refWithHref.title;

		int offset = 0;
		int total = 0;
		for (int i = 0; i < model.paragraphIndex; i++) {
			TextBlock block = book.getChapter(i);
			if (block.getLength() == 0) {
				offset += 1;
				total += 1;
			} else {
				offset += block.getLength();
				total += block.getLength();
			}
		}
		offset += model.charOffset;
		for (int i = model.paragraphIndex; i < book.getChapterCount(); i++) {
			TextBlock block = book.getChapter(i);
			if (block.getLength() == 0)
				total += 1;
			else
				total += block.getLength();
		}

		// The guard covers a chapter with no blocks. Example: blocks of length 5, 0, 3 with
		// paragraphIndex 2 and charOffset 1 give offset 7, total 9, progress 8/9.
		if (total > 0) {
			dto.progress = (float) (offset + 1) / total;
		} else {
			dto.progress = 0;
		}
		return dto;
	}

	@Override
	public ProgressData toDtoPage(BookLayout model) {
		ProgressData dto = new ProgressData();
		dto.id = model.id;
		dto.chapterId = model.chapterId;
		dto.time = System.currentTimeMillis();
		dto.progress = model.progress;

		ChapterInfo ref = manager.getPageByName(model.chapterId);
		if (ref == null) {
			dto.chapterProgress = 0;
			return dto;
		}
		BookContent book = resolveChapter(ref);
		if (null == book) {
			dto.chapterProgress = 0;
			return dto;
		}
		ChapterInfo refWithHref = manager.getPageWithHref(ref, new Object[0]);
		if (null != refWithHref)
			dto.chapterId = refWithHref.title;

		int offset = 0;
		int total = 0;
		for (int i = 0; i < model.paragraphIndex; i++) {
			TextBlock block = book.getChapter(i);
			if (block.getLength() == 0) {
				offset += 1;
				total += 1;
			} else {
				offset += block.getLength();
				total += block.getLength();
			}
		}

		offset += model.charOffset;
		for (int i = model.paragraphIndex; i < book.getChapterCount(); i++) {
			TextBlock block = book.getChapter(i);
			if (block.getLength() == 0)
				total += 1;
			else
				total += block.getLength();
		}

		if (total > 0) {
			dto.chapterProgress = (float) (offset + 1) / total;
		} else {
			dto.chapterProgress = 0;
		}

		return dto;
	}

	@Override
	public BookLayout toModelPage(ProgressData dto) {
		BookLayout layout = new BookLayout();

		ChapterInfo ref = findPage(dto.chapterId);
		if (ref == null)
			return null;

		BookContent book = resolveChapter(ref);
		if (null == book)
			return null;

		layout.id = dto.id;
		layout.chapterId = book.getBookTitle();
		layout.chapterIndex = book.getCurrentChapter();
		layout.chapterProgress = dto.chapterProgress;
		// Book progress is (chapter index + chapter progress) / page total: chapter 3 at 0.5 of 10
		// pages gives 0.35.
		layout.progress = layout.chapterProgress / manager.getPageTotal()
				+ (float) (book.getCurrentChapter()) / manager.getPageTotal();
		layout.time = dto.time;

		int count = 0;
		for (int i = 0; i < book.getChapterCount(); i++) {
			TextBlock block = book.getChapter(i);
			if (block.getLength() == 0)
				count += 1;
			else
				count += block.getLength();
		}

		int offset = (int) (count * dto.chapterProgress);

		if (!locateByOffset(book, offset > 0 ? offset - 1 : offset))
			return null;

		layout.paragraphIndex = segmentIndex;
		layout.charOffset = this.offset;

		return layout;
	}

	// Finds the block holding the given character position and stores it in segmentIndex/offset.
	private boolean locateByPosition(BookContent book, int position) {
		int total = 0;

		final int count = book.getChapterCount();
		for (int i = 0; i < count; i++) {
			TextBlock block = book.getChapter(i);

			// A position exactly at a block end moves to offset 0 of the next non-empty block, or
			// fails if only empty blocks follow. With lengths 5, 0, 3, position 5 gives block 2
			// offset 0, position 6 gives block 2 offset 1, and position 8 returns false.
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

		return false;
	}

	// Same as locateByPosition, but an empty block counts as one character.
	private boolean locateByOffset(BookContent book, int offset) {
		// The parameter shadows the offset field, so results are written to this.offset.
		int total = 0;

		final int count = book.getChapterCount();
		for (int i = 0; i < count; i++) {
			TextBlock block = book.getChapter(i);

			int _this_len = block.getLength() == 0 ? 1 : block.getLength();

			// An empty block counts as 1 and can itself be the target. With lengths 5, 0, 3,
			// offset 5 gives block 1 offset 0 and offset 6 gives block 2 offset 0.
			if (total + _this_len == offset) {
				int next_len = 0;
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
			manager.close2();
			manager = null;
		}

		// Both fields are null after close, so any later call throws.
		chapterCache.clear();
		chapterCache = null;
	}

	@Override
	public boolean isAvailable() {
		return manager != null;
	}

	@Override
	public Highlight toModelBookmarkRaw(HighlightData dto) {
		Highlight highlight = new Highlight();
		highlight.id = dto.id;
		highlight.text = dto.text;
		highlight.comment = dto.comment;
		highlight.createTime = TocCache.parseLong(dto.time);
		highlight.updateTime = TocCache.parseLong(dto.time);
		highlight.bookId = dto.bookId;
		highlight.progress = dto.progress;
		highlight.color = dto.color;
		highlight.type = dto.type;
		highlight.userId = dto.userId;
		highlight.startChapterId = dto.chapterId;
		highlight.startOffset = dto.startOffset;
		highlight.endOffset = dto.endOffset;

		highlight.endChapterId = "";

		// Only the start chapter index is resolved; if the chapter is not found it is left unset.
		ChapterInfo ref = findPage(dto.chapterId);
		if (null != ref) {
			highlight.startChapterIndex = ref.chapterIndex;
		}
		return highlight;
	}

	@Override
	public Note toModelChapterRaw(BookmarkData dto) {
		Note note = new Note();
		note.id = dto.id;
		note.title = dto.title;
		note.progress = dto.progress;
		note.bookId = dto.bookId;
		note.userId = dto.userId;
		note.text = "";
		note.chapterId = dto.chapterId;
		note.chapterIndex = -1;
		note.createTime = TocCache.parseLong(dto.time);
		note.updateTime = TocCache.parseLong(dto.time);
		return note;
	}

	@Override
	public HighlightData toDtoBookmarkRaw(Highlight model) {
		HighlightData data = new HighlightData();
		data.id = model.id;
		data.text = model.text;
		data.comment = model.comment;
		data.bookId = model.bookId;
		data.progress = model.progress;
		data.color = model.color;
		data.type = model.type;
		data.userId = model.userId;
		data.chapterId = model.startChapterId;
		data.startOffset = model.startOffset;
		data.endOffset = model.endOffset;
		data.time = String.valueOf(model.updateTime);
		return data;
	}

	@Override
	public BookmarkData toDtoChapterRaw(Note model) {
		BookmarkData note = new BookmarkData();
		note.id = model.id;
		note.title = model.title;
		note.progress = model.progress;
		note.bookId = model.bookId;
		note.userId = model.userId;
		note.chapterId = model.chapterId;
		note.time = String.valueOf(model.updateTime);
		return note;
	}

	/**
	 * Tries the id as an href first, then as a page name. A resolved link keeps the title of the
	 * entry it came from.
	 */
	private ChapterInfo findPage(String href) {
		ChapterInfo sourceRef = manager.findPageByHref(href);
		if (sourceRef == null) {
			return manager.getPageByName(href);
		} else {
			ChapterInfo item = manager.resolveLink(sourceRef);
			item.title = sourceRef.title;
			return item;
		}
	}
}
