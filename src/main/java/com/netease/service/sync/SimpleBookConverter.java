package com.netease.service.sync;

import android.content.Context;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.pris.book.manager.BookDataSource;
import com.netease.pris.book.manager.CartoonParser;
import com.netease.pris.book.manager.TocCache;
import com.netease.pris.book.model.BookContent;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.book.model.Highlight;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.book.model.Note;
import com.netease.pris.cache.BookDao;
import com.netease.service.task.ServiceFacade;

/**
 * Converter backed by a CartoonParser that is always created, so isAvailable() reports true. The
 * book is opened in the constructor and stays open until close().
 */
public class SimpleBookConverter implements BookConverter {

	String bookId;

	private BookDataSource manager = new CartoonParser();

	Context context;

	public SimpleBookConverter(String aBookId, String path,
			MimeType sourceType, MimeType targetType, String source) {
		this.bookId = aBookId;
		this.context = ShareTextHelper.getContext();
		BookLayout record = BookDao.findBookRecord(this.context,
				ServiceFacade.getInstance().getUserName(), this.bookId);
		// The key stays null unless a stored record has both cipherKey and cipherSeed, and the
		// book is then opened without a key.
		String ket = null;
		if (record != null && record.cipherKey != null && record.cipherSeed != null) {
			ket = BookDao.decryptText(record.cipherKey, aBookId, record.cipherSeed);
		}

		manager.openBook(path, ket, this.bookId, false, false);
		manager.getCurrentBook();
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public Highlight toModelBookmark(HighlightData dto) {
		return null;
	}

	@Override
	public HighlightData toDtoBookmark(Highlight model) {
		return null;
	}

	/**
	 * Position fields are fixed at zero, and only the chapter index and title come from the book.
	 * Returns null when the chapter id matches no page or the page cannot be formatted.
	 */
	@Override
	public Note toModelChapter(BookmarkData dto) {
		Note note = new Note();
		note.id = dto.id;
		note.title = dto.title;
		note.progress = 0;
		note.bookId = dto.bookId;
		note.userId = dto.userId;
		note.chapterId = dto.chapterId;
		note.createTime = TocCache.parseLong(dto.time);
		note.updateTime = TocCache.parseLong(dto.time);
		note.paragraphIndex = 0;
		note.charOffset = 0;

		ChapterInfo ref = manager.getPageByName(note.chapterId);
		if (ref == null)
			return null;

		// The formatted content only serves as a check that the page can be laid out; nothing else
		// reads it.
		BookContent sectionRef = manager.formatPage(ref);
		if (sectionRef == null)
			return null;

		note.text = ref.title;
		note.chapterIndex = ref.chapterIndex;

		return note;
	}

	@Override
	public BookmarkData toDtoChapter(Note model) {
		BookmarkData note = new BookmarkData();
		note.title = model.title;
		note.id = model.id;
		note.time = String.valueOf(model.updateTime);
		note.status = 0;
		note.userId = model.userId;
		note.progress = 0;
		note.chapterId = model.chapterId;

		return note;
	}

	@Override
	public BookLayout toModelPage(ProgressData dto) {
		BookLayout layout = new BookLayout();
		layout.id = dto.id;
		layout.chapterId = dto.chapterId;
		layout.baseProgress = 0;
		layout.time = dto.time;
		layout.paragraphIndex = 0;
		layout.charOffset = 0;

		ChapterInfo ref = manager.getPageByName(layout.chapterId);
		if (ref == null)
			return null;

		BookContent sectionRef = manager.formatPage(ref);
		if (sectionRef == null)
			return null;

		layout.chapterIndex = ref.chapterIndex;
		// Progress counts whole pages including the current one: index 2 of 10 pages gives 0.3.
		layout.progress = layout.baseProgress + (float) (layout.chapterIndex + 1) / manager.getPageTotal();

		return layout;
	}

	@Override
	public ProgressData toDtoPage(BookLayout model) {
		ProgressData dto = new ProgressData();
		dto.id = model.id;
		dto.chapterProgress = 0;
		dto.chapterId = model.chapterId;
		// The time sent is the current clock, not the model's own time.
		dto.time = System.currentTimeMillis();
		dto.progress = model.progress;

		return dto;

	}

	@Override
	public void close() {
		// After this the manager is null, so any further conversion call throws
		// NullPointerException.
		manager.close2();
		manager = null;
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
		return highlight;
	}

	/**
	 * Raw variants copy fields without touching the book, so chapterIndex stays -1 and text stays
	 * empty.
	 */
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

}
