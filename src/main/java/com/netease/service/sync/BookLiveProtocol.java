/*
 * Converts sync records (highlights, bookmarks, reading progress) to and from the reader's model
 * objects for chapter-based books. The constructor looks up the book's subscription for the
 * current user, which decides the bookmark title style, and builds a CatalogReader over it. Most
 * conversions only copy fields. toModelBookmark also uses the reader to turn a chapter id into a
 * display title. After close the reader is null, so toModelBookmark must not be called again.
 */
package com.netease.service.sync;

import android.content.Context;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.cache.SoftCache;
import com.netease.juvpris.R;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.formats.catalog.CatalogReader;
import com.netease.pris.book.manager.TocCache;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.book.model.Highlight;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.book.model.Note;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.service.task.ServiceFacade;

/**
 * Positions here are whole chapters: the percent field of bookmarks and pages carries the chapter
 * index, not a fraction, and block and offset are always zero. Highlights convert only through the
 * Raw methods, since toModelHighlight and toDtoHighlight return null.
 */
public class BookLiveProtocol implements BookConverter {

	String bookId;
	String chapterKey;
	Context context;
	/**
	 * Resolves a bookmark's chapterId to its ChapterInfo for the title. It is set once in the
	 * constructor and nulled by close.
	 */
	CatalogReader formatHelper;
	/**
	 * When true the bookmark title is the bare chapter text; otherwise the chapter text is
	 * formatted with a one-based chapter number.
	 */
	boolean customBookLive;
	private SoftCache<String, Integer> chapterCache;
	
	/**
	 * 构造协议转换类
	 */	
	public BookLiveProtocol(String bookId, String filePath, MimeType bookFormat, MimeType contentFormat, String extra){
		this.bookId = bookId;
		this.chapterKey = filePath;
		context = ShareTextHelper.getContext();
		// The result is dereferenced without a check, so construction requires that the book is
		// found for the current user.
		Subscribe subscribe = SubscribeDbManager.findBookByUid(context, ServiceFacade.getInstance().getUserName(), bookId);
		// Decides the bookmark title format in toModelBookmark.
		if(subscribe.isCustomBookLive())
			this.customBookLive = true;
		formatHelper = new CatalogReader(subscribe);
		chapterCache = new SoftCache<String, Integer>();
	}

	/**
	 * Always true, because conversion here needs no opened book file.
	 */
	@Override
	public boolean isAvailable() {
		return true;
	}
	
	@Override
	public Highlight toModelHighlight(HighlightData bookmark) {
		return null;
	}
	
	/**
	 * Copies fields one to one: percent becomes scale, color becomes revision, and startPos and
	 * endPos become the begin and end word. desc, which toDtoHighlightRaw writes as the
	 * modification time, fills both the create and modification times.
	 */
	@Override
	public Highlight toModelHighlightRaw(HighlightData bookmark) {
		Highlight note = new Highlight();
		
		note.bookId = bookmark.bookId;
		note.selectText = bookmark.selected;
		note.markText = bookmark.remark;
		note.createTime = TocCache.parseLongOrZero(bookmark.desc);
		note.modificationTime = TocCache.parseLongOrZero(bookmark.desc);
		note.uploadTime = bookmark.updated;
		note.scale = bookmark.percent;//progress
		note.action = bookmark.action;
		note.revision = bookmark.color;
		note.serviceId = bookmark.serviceId;
		
		note.beginChapterId = bookmark.chapterId;
		note.beginWord = bookmark.startPos;
		note.endWord = bookmark.endPos;
		
		// The sync record carries only one chapter id, so the end chapter is left empty and
		// beginChapterId takes the chapter.
		note.endChapterId = "";//end info

		return note;
	}
	
	@Override
	public HighlightData toDtoHighlight(Highlight note) {
		return null;
	}
	
	/**
	 * Reverses toModelHighlightRaw field for field. Only the modification time goes into desc, so
	 * after a round trip the create time equals it.
	 */
	@Override
	public HighlightData toDtoHighlightRaw(Highlight note) {
		HighlightData bookmark = new HighlightData();
		
		bookmark.bookId = note.bookId;
		bookmark.selected = note.selectText;
		bookmark.remark = note.markText;
		bookmark.updated = note.uploadTime;
		bookmark.percent = note.scale;//progress
		bookmark.action = note.action;
		bookmark.color = note.revision;
		bookmark.serviceId = note.serviceId;
		//start info
		bookmark.chapterId = note.beginChapterId;
		bookmark.startPos = note.beginWord;
		bookmark.endPos = note.endWord;
		
		bookmark.desc = String.valueOf(note.modificationTime);

		return bookmark;
	}
	
	/**
	 * serviceId is kept in the note's remark. The note is pinned to the chapter start: percent,
	 * paragraph and word are zero, and the title comes from the catalog entry for chapterId.
	 */
	@Override
	public Note toModelBookmark(BookmarkData bookmark) {
		Note note = new Note();
		note.bookId = bookmark.bookId;
		note.style = bookmark.action;
		note.percent = 0.0f;
		note.syncTime = bookmark.updated;
		note.remark = bookmark.serviceId;
		note.markText = "";
		note.chapterId = bookmark.chapterId;
		note.createTime = TocCache.parseLongOrZero(bookmark.desc);
		note.modificationTime = TocCache.parseLongOrZero(bookmark.desc);
		note.paragraph = 0;
		note.word = 0;
		// The float percent is truncated to a chapter index, e.g. 3.0 gives chapter 3.
		note.chapterIndex = (int)bookmark.percent;
		ChapterInfo chapterInfo = formatHelper.findItem(note.chapterId);
		if(null!=chapterInfo){
			if(customBookLive){
				note.markText = chapterInfo.text;
			} else {
				// The title takes the chapter text and a one-based number, so chapterIndex 3 is
				// shown as chapter 4. With no catalog entry the title stays empty.
				note.markText = String.format(context.getString(R.string.booklive_mark_title), chapterInfo.text, note.chapterIndex + 1);
			}
		}
		return note;
	}
	
	/**
	 * Keeps percent unchanged and sets chapterIndex to -1, which marks a chapter not resolved
	 * against the catalog.
	 */
	@Override
	public com.netease.pris.book.model.Note toModelBookmarkRaw(BookmarkData bookmark) {
		com.netease.pris.book.model.Note note = new com.netease.pris.book.model.Note();
		note.bookId = bookmark.bookId;
		note.style = bookmark.action;
		note.percent = bookmark.percent;
		note.syncTime = bookmark.updated;
		note.remark = bookmark.serviceId;
		note.markText = "";
		note.chapterId = bookmark.chapterId;
		note.chapterIndex = -1;
		note.createTime = TocCache.parseLongOrZero(bookmark.desc);
		note.modificationTime = TocCache.parseLongOrZero(bookmark.desc);

		return note;
	}
	
	@Override
	public BookmarkData toDtoBookmark(Note note) {
		BookmarkData bookmark = new BookmarkData();
		
		bookmark.action = note.style;
		bookmark.bookId = note.bookId;
		bookmark.chapterId = note.chapterId;
		bookmark.desc = String.valueOf(note.modificationTime);
		bookmark.platform = 0;
		bookmark.serviceId = note.remark;
		bookmark.updated = note.syncTime;
		// Stores the chapter index in percent, which toModelBookmark reads back.
		bookmark.percent = note.chapterIndex;
		
		return bookmark;
	}
	
	@Override
	public BookmarkData toDtoBookmarkRaw(com.netease.pris.book.model.Note note) {
		BookmarkData bookmark = new BookmarkData();
		
		bookmark.bookId = note.bookId;
		bookmark.action = note.style;
		bookmark.percent = note.percent;
		bookmark.updated = note.syncTime;
		bookmark.serviceId = note.remark;
		bookmark.chapterId = note.chapterId;
		bookmark.desc = String.valueOf(note.modificationTime);

		return bookmark;
	}
	
	/**
	 * bookId goes into path, chapterId into text, the chapter index (percent truncated) into
	 * startPage and the update time into totalLength. Page and end page stay zero.
	 */
	@Override
	public BookLayout toModelProgress(ProgressData page) {
		BookLayout progress = new BookLayout();
		
		progress.path = page.bookId;
		progress.text = page.chapterId;
		progress.endPage = 0;
		progress.pageIndex = 0;
		progress.startPage = (int)page.percent;
		progress.totalLength = page.updated;		

		return progress;
	}
	
	@Override
	public ProgressData toDtoProgress(BookLayout progress) {
		ProgressData page = new ProgressData();
		
		page.bookId = progress.path;
		page.chapterId = progress.text;
		// Stamps the current time rather than progress.totalLength.
		page.updated = System.currentTimeMillis();
		page.totalPercent = progress.spacing;
		page.percent = progress.startPage;
		
		return page;
	}
	
	/**
	 * Drops the catalog reader and empties the cache. Conversions that use either must not follow.
	 */
	@Override
	public void close() {
		formatHelper = null;
		chapterCache.clear();
		chapterCache = null;
	}

}
