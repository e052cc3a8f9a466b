/*
 * Declares two-way conversions between server sync records for bookmarks, highlights and reading
 * progress and the reader's book model. Callers check isAvailable before converting and call close
 * when finished.
 */
package com.netease.service.sync;

import com.netease.pris.book.model.BookLayout;
import com.netease.pris.book.model.Highlight;
import com.netease.pris.book.model.Note;

/**
 * 书签、标注和阅读进度在服务端数据与书本模型之间的转换接口。
 * 部分转换需要打开书本才能完成。
 */
public interface BookConverter {

	public Note toModelBookmark(BookmarkData dto);

	public Highlight toModelHighlight(HighlightData dto);

	public BookmarkData toDtoBookmark(Note dto);

	public HighlightData toDtoHighlight(Highlight dto);

	public BookLayout toModelProgress(ProgressData dto);

	public ProgressData toDtoProgress(BookLayout dto);

	/**
	 * Reports whether the position-resolving conversions can run with this converter.
	 */
	public boolean isAvailable();
	
	public Note toModelBookmarkRaw(BookmarkData dto);
	
	public Highlight toModelHighlightRaw(HighlightData dto);
	
	public BookmarkData toDtoBookmarkRaw(Note dto);
	
	public HighlightData toDtoHighlightRaw(Highlight dto);

	public void close();
}
