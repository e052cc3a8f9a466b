/*
 * Implements the shared part of BookDataSource. openBook records the id, title and flags, builds
 * filePath with the subclass's buildPath, then hands off to the subclass's parseContent. Page and
 * chapter lookups read the ParsedBookInfo held in book, check the index bounds or scan the list
 * for a case-insensitive author match, and return null (or 0 for the count) when book or its list
 * is null. canConvert, buildPath, close, getCurrentBook, loadCover, loadBitmap and findSection are
 * left to subclasses.
 */
package com.netease.pris.book.manager;

import com.netease.pris.book.model.ParsedBookInfo;
import com.netease.pris.book.model.Chapter;
import com.netease.pris.book.model.ChapterInfo;

import java.util.Iterator;
import java.util.List;

/**
 * 抽象电子书数据源实现
 * 提供BookDataSource接口的通用实现，具体的解析逻辑由子类实现
 */
public abstract class AbstractBookDataSource implements BookDataSource {
	/** 书籍ID */
	protected String bookId;
	
	/** 书籍标题 */
	protected String title;
	
	/** 书籍文件路径 */
	protected String filePath;
	
	/** 书籍来源标识 */
	protected String sourceUrl;
	
	/** 离线模式标志 */
	protected boolean offlineMode;
	
	/** 缓存标志 */
	protected boolean cacheEnabled;
	
	/** 书籍信息对象 */
	protected ParsedBookInfo book;

	@Override
	public boolean openBook(String bookId, String title, String fontPath, boolean isOnline, boolean showDialog) {
		// 初始化书籍基本信息
		this.bookId = bookId;
		this.title = title;
		this.offlineMode = !isOnline;
		this.cacheEnabled = showDialog;
		// The path is built before parseContent runs, so the parser can already read filePath.
		this.filePath = buildPath(bookId, fontPath);
		
		// 解析书籍内容
		return parseContent();
	}

	/**
	 * 解析书籍内容，由子类实现具体的解析逻辑
	 * @return 解析结果
	 */
	protected abstract boolean parseContent();

	/**
	 * 获取格式版本号
	 * @return 格式版本号
	 */
	@Override
	public int getFormatVersion() {
		return 1;
	}

	@Override
	public ChapterInfo getPageAt(int pageIndex) {
		ChapterInfo pageInfo = null;
		if (this.book != null) {
			List<ChapterInfo> pages = this.book.getPages();
			// The index must lie in [0, size). With 3 pages, index 3 or -1 yields null rather than
			// throwing.
			if (pages != null && pageIndex >= 0 && pageIndex < pages.size()) {
				pageInfo = pages.get(pageIndex);
			}
		}
		return pageInfo;
	}

	@Override
	public ChapterInfo getPageByName(String name) {
		if (this.book == null) {
			return null;
		}
		List<ChapterInfo> pages = this.book.getPages();
		if (pages != null) {
			Iterator<ChapterInfo> it = pages.iterator();
			while (it.hasNext()) {
				ChapterInfo pageInfo = it.next();
				// Matches on the author field ignoring case, and the first match in list order
				// wins. A null name matches nothing.
				if (pageInfo.author.equalsIgnoreCase(name)) {
					return pageInfo;
				}
			}
		}
		return null;
	}

	@Override
	public ChapterInfo getPrevPage(int currentIndex) {
		ChapterInfo pageInfo = null;
		if (this.book != null) {
			List<ChapterInfo> pages = this.book.getPages();
			// Requires currentIndex ≥ 1. With 3 pages, index 2 gives page 1, and index 0 or 3
			// gives null.
			if (pages != null && currentIndex > 0 && currentIndex < pages.size()) {
				pageInfo = pages.get(currentIndex - 1);
			}
		}
		return pageInfo;
	}

	@Override
	public ChapterInfo getNextPage(int currentIndex) {
		ChapterInfo pageInfo = null;
		if (this.book != null) {
			List<ChapterInfo> pages = this.book.getPages();
			// The bound is size - 1, so the last page has no next. With 3 pages, index 1 gives
			// page 2 and index 2 gives null. An empty list makes the bound -1 and rejects every
			// index.
			if (pages != null && currentIndex >= 0 && currentIndex < pages.size() - 1) {
				pageInfo = pages.get(currentIndex + 1);
			}
		}
		return pageInfo;
	}

	@Override
	public ChapterInfo formatPage(ChapterInfo pageInfo, Object... params) {
		return null;
	}

	@Override
	public ChapterInfo getChapterAt(int chapterIndex) {
		ChapterInfo chapter = null;
		if (this.book != null) {
			List<ChapterInfo> chapters = this.book.getChapters();
			if (chapters != null && chapterIndex >= 0 && chapterIndex < chapters.size()) {
				chapter = chapters.get(chapterIndex);
			}
		}
		return chapter;
	}

	@Override
	public ChapterInfo findPageByHref(String name) {
		if (this.book == null) {
			return null;
		}
		// Scans the chapter list, not the page list that getPageByName uses, with the same author
		// match.
		List<ChapterInfo> chapters = this.book.getChapters();
		if (chapters != null) {
			Iterator<ChapterInfo> it = chapters.iterator();
			while (it.hasNext()) {
				ChapterInfo chapter = it.next();
				if (chapter.author.equalsIgnoreCase(name)) {
					return chapter;
				}
			}
		}
		return null;
	}

	@Override
	public int getPageTotal() {
		return this.book != null && this.book.getPages() != null ? this.book.getPages().size() : 0;
	}

	@Override
	public ChapterInfo resolveLink(ChapterInfo pageInfo) {
		return null;
	}

	@Override
	public Chapter getPageStyle(ChapterInfo pageInfo) {
		return null;
	}

	@Override
	public String getBookId() {
		return this.sourceUrl;
	}
}
