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
 * Positions here are whole chapters: the progress field of bookmarks and pages carries the chapter
 * index, not a fraction, and block and offset are always zero. Highlights convert only through the
 * Raw methods, since toModelBookmark and toDtoBookmark return null.
 */
public class BookLiveProtocol implements BookConverter {

	String bookId;
	String chapterKey;
	Context context;
	CatalogReader formatHelper;
	boolean customBookLive;
	private SoftCache<String, Integer> chapterCache;
	
	/**
	 * 构造协议转换类
	 */	
	public BookLiveProtocol(String bookId, String filePath, MimeType bookFormat, MimeType contentFormat, String extra){
		this.bookId = bookId;
		// The file path is kept as chapterKey.
		this.chapterKey = filePath;
		context = ShareTextHelper.getContext();
		Subscribe subscribe = SubscribeDbManager.findBookByUid(context, ServiceFacade.getInstance().getUserName(), bookId);
		// Decides the bookmark title format in toModelChapter.
		if(subscribe.isCustomBookLive())
			this.customBookLive = true;
		formatHelper = new CatalogReader(subscribe);
		chapterCache = new SoftCache<String, Integer>();
	}

	@Override
	public boolean isAvailable() {
		return true;
	}
	
	@Override
	public Highlight toModelBookmark(HighlightData bookmark) {
		return null;
	}
	
	@Override
	public Highlight toModelBookmarkRaw(HighlightData bookmark) {
		Highlight note = new Highlight();
		
		note.id = bookmark.id;
		note.text = bookmark.text;
		note.color = bookmark.color;
		note.createTime = TocCache.parseLongOrZero(bookmark.updateTime);
		note.updateTime = TocCache.parseLongOrZero(bookmark.updateTime);
		note.remark = bookmark.remark;
		note.progress = bookmark.progress;//progress
		note.style = bookmark.style;
		note.type = bookmark.type;
		note.uid = bookmark.uid;
		
		note.startChapterId = bookmark.startChapterId;
		note.startCharOffset = bookmark.startOffset;
		note.endCharOffset = bookmark.endOffset;
		
		note.endChapterId = "";//end info

		return note;
	}
	
	@Override
	public HighlightData toDtoBookmark(Highlight note) {
		return null;
	}
	
	@Override
	public HighlightData toDtoBookmarkRaw(Highlight note) {
		HighlightData bookmark = new HighlightData();
		
		bookmark.id = note.id;
		bookmark.text = note.text;
		bookmark.color = note.color;
		bookmark.remark = note.remark;
		bookmark.progress = note.progress;//progress
		bookmark.style = note.style;
		bookmark.type = note.type;
		bookmark.uid = note.uid;
		//start info
		bookmark.startChapterId = note.startChapterId;
		bookmark.startOffset = note.startCharOffset;
		bookmark.endOffset = note.endCharOffset;
		
		bookmark.updateTime = String.valueOf(note.updateTime);

		return bookmark;
	}
	
	@Override
	public Note toModelChapter(BookmarkData bookmark) {
		Note note = new Note();
		note.id = bookmark.id;
		note.type = bookmark.type;
		note.progress = 0.0f;
		note.remark = bookmark.remark;
		note.uid = bookmark.uid;
		note.title = "";
		note.chapterId = bookmark.chapterId;
		note.createTime = TocCache.parseLongOrZero(bookmark.updateTime);
		note.updateTime = TocCache.parseLongOrZero(bookmark.updateTime);
		note.blockIndex = 0;
		note.charOffset = 0;
		// The float progress is truncated to a chapter index, e.g. 3.0 gives chapter 3.
		note.chapterIndex = (int)bookmark.progress;
		ChapterInfo chapterInfo = formatHelper.findItem(note.chapterId);
		if(null!=chapterInfo){
			if(customBookLive){
				note.title = chapterInfo.text;
			} else {
				// The default title uses the chapter text and a one-based chapter number. It stays
				// empty when the chapter id is not in the catalog.
				note.title = String.format(context.getString(R.string.booklive_mark_title), chapterInfo.text, note.chapterIndex + 1);
			}
		}
		return note;
	}
	
	@Override
	public com.netease.pris.book.model.Note toModelChapterRaw(BookmarkData bookmark) {
		com.netease.pris.book.model.Note note = new com.netease.pris.book.model.Note();
		note.id = bookmark.id;
		note.type = bookmark.type;
		note.progress = bookmark.progress;
		note.remark = bookmark.remark;
		note.uid = bookmark.uid;
		note.title = "";
		note.chapterId = bookmark.chapterId;
		note.chapterIndex = -1;
		note.createTime = TocCache.parseLongOrZero(bookmark.updateTime);
		note.updateTime = TocCache.parseLongOrZero(bookmark.updateTime);

		return note;
	}
	
	@Override
	public BookmarkData toDtoChapter(Note note) {
		BookmarkData bookmark = new BookmarkData();
		
		bookmark.type = note.type;
		bookmark.id = note.id;
		bookmark.chapterId = note.chapterId;
		bookmark.updateTime = String.valueOf(note.updateTime);
		bookmark.status = 0;
		bookmark.uid = note.uid;
		// Stores the chapter index in progress, which toModelChapter reads back.
		bookmark.progress = note.chapterIndex;
		
		return bookmark;
	}
	
	@Override
	public BookmarkData toDtoChapterRaw(com.netease.pris.book.model.Note note) {
		BookmarkData bookmark = new BookmarkData();
		
		bookmark.id = note.id;
		bookmark.type = note.type;
		bookmark.progress = note.progress;
		bookmark.remark = note.remark;
		bookmark.uid = note.uid;
		bookmark.chapterId = note.chapterId;
		bookmark.updateTime = String.valueOf(note.updateTime);

		return bookmark;
	}
	
	@Override
	public BookLayout toModelPage(ProgressData page) {
		BookLayout progress = new BookLayout();
		
		progress.id = page.id;
		progress.chapterId = page.chapterId;
		// Reading resumes at the start of the chapter.
		progress.blockIndex = 0;
		progress.charOffset = 0;
		progress.chapterIndex = (int)page.progress;
		progress.time = page.time;		

		return progress;
	}
	
	@Override
	public ProgressData toDtoPage(BookLayout progress) {
		ProgressData page = new ProgressData();
		
		page.id = progress.id;
		page.chapterId = progress.chapterId;
		// Stamps the current time rather than progress.time.
		page.time = System.currentTimeMillis();
		page.lastProgress = progress.bookProgress;
		page.progress = progress.chapterIndex;
		
		return page;
	}
	
	@Override
	public void close() {
		formatHelper = null;
		chapterCache.clear();
		chapterCache = null;
	}

}
