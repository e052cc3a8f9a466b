/*
 * Converts sync records for books read through CartoonParser, where a position is a whole chapter.
 * Bookmarks and progress keep the chapter id and index, with paragraph, word and in-chapter
 * percent fixed at 0. Highlights convert only through the Raw methods. The constructor opens the
 * book with a key derived from the user's stored record, and the non-raw conversions look chapters
 * up by name on that parser. The Raw methods copy fields without touching the parser.
 */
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

public class SimpleBookConverter implements BookConverter {

	String bookId;

	/**
	 * Always a CartoonParser, created together with the object.
	 */
	private BookDataSource manager = new CartoonParser();

	Context context;

	/**
	 * The key is decrypted only when the stored record has both a title and an author; otherwise
	 * the book opens with a null key.
	 */
	public SimpleBookConverter(String aBookId, String path,
			MimeType sourceType, MimeType targetType, String source) {
		this.bookId = aBookId;
		this.context = ShareTextHelper.getContext();
		BookLayout record = BookDao.findBookRecord(this.context,
				ServiceFacade.getInstance().getUserName(), this.bookId);
		String ket = null;
		if (record != null && record.title != null && record.author != null) {
			ket = BookDao.decrypt(record.title, aBookId, record.author);
		}

		manager.openBook(path, ket, this.bookId, false, false);
		manager.getCurrentBook();
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public Highlight toModelHighlight(HighlightData dto) {
		return null;
	}

	@Override
	public HighlightData toDtoHighlight(Highlight model) {
		return null;
	}

	@Override
	public Note toModelBookmark(BookmarkData dto) {
		Note note = new Note();
		note.bookId = dto.bookId;
		note.style = dto.action;
		note.percent = 0;
		note.syncTime = dto.updated;
		note.remark = dto.serviceId;
		note.chapterId = dto.chapterId;
		note.createTime = TocCache.parseLongOrZero(dto.desc);
		note.modificationTime = TocCache.parseLongOrZero(dto.desc);
		note.paragraph = 0;
		note.word = 0;

		ChapterInfo ref = manager.getPageByName(note.chapterId);
		if (ref == null)
			return null;

		BookContent sectionRef = manager.findSection(ref);
		if (sectionRef == null)
			return null;

		note.markText = ref.text;
		note.chapterIndex = ref.chapterIndex;

		return note;
	}

	@Override
	public BookmarkData toDtoBookmark(Note model) {
		BookmarkData note = new BookmarkData();
		note.action = model.style;
		note.bookId = model.bookId;
		note.desc = String.valueOf(model.modificationTime);
		note.platform = 0;
		note.serviceId = model.remark;
		note.percent = 0;
		note.updated = model.syncTime;
		note.chapterId = model.chapterId;

		return note;
	}

	@Override
	public BookLayout toModelProgress(ProgressData dto) {
		BookLayout layout = new BookLayout();
		layout.path = dto.bookId;
		layout.text = dto.chapterId;
		layout.lineHeight = 0;
		layout.totalLength = dto.updated;
		layout.endPage = 0;
		layout.pageIndex = 0;

		ChapterInfo ref = manager.getPageByName(layout.text);
		if (ref == null)
			return null;

		BookContent sectionRef = manager.findSection(ref);
		if (sectionRef == null)
			return null;

		layout.startPage = ref.chapterIndex;
		// spacing is the book fraction reached by finishing this chapter, because lineHeight is 0.
		// Example: chapter index 2 of 10 gives (2 + 1)/10 = 0.3.
		layout.spacing = layout.lineHeight + (float) (layout.startPage + 1) / manager.getPageTotal();

		return layout;
	}

	@Override
	public ProgressData toDtoProgress(BookLayout model) {
		// The in-chapter percent is fixed at 0, totalPercent passes through the model's spacing,
		// and updated is the current time.
		ProgressData dto = new ProgressData();
		dto.bookId = model.path;
		dto.percent = 0;
		dto.chapterId = model.text;
		dto.updated = System.currentTimeMillis();
		dto.totalPercent = model.spacing;

		return dto;

	}

	@Override
	public void close() {
		manager.close();
		manager = null;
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

}
