package com.netease.service.sync;

import com.netease.pris.book.model.BookLayout;
import com.netease.pris.book.model.Highlight;
import com.netease.pris.book.model.Note;

/**
 * 书签、标注和阅读进度在服务端数据与书本模型之间的转换接口。
 * 部分转换需要打开书本才能完成。
 */
public interface BookConverter {

	public Note toModelChapter(BookmarkData dto);

	public Highlight toModelBookmark(HighlightData dto);

	public BookmarkData toDtoChapter(Note dto);

	public HighlightData toDtoBookmark(Highlight dto);

	public BookLayout toModelPage(ProgressData dto);

	public ProgressData toDtoPage(BookLayout dto);

	/**
	 * False means no parser fits the book, and the chapter-based conversions cannot run.
	 */
	public boolean isAvailable();
	
	/**
	 * Raw variants copy fields one-to-one without formatting any chapter.
	 */
	public Note toModelChapterRaw(BookmarkData dto);
	
	public Highlight toModelBookmarkRaw(HighlightData dto);
	
	public BookmarkData toDtoChapterRaw(Note dto);
	
	public HighlightData toDtoBookmarkRaw(Highlight dto);

	public void close();
}
