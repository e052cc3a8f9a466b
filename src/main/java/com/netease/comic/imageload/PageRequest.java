/*
 * Identifies one comic page and locates its data. The constructor taking page keys derives the
 * cache key and both disk paths up front; the ChapterInfo constructor marks the request as
 * page-info based and leaves paths and keys null, so the loader's prefetch methods skip it. The
 * resolve methods query BookDao on each call and return null when nothing is stored.
 */
package com.netease.comic.imageload;

import com.netease.net.cache.CacheManager;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BookChapter;
import com.netease.pris.book.model.BookKeyInfo;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.cache.BookDao;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.service.task.ServiceFacade;

/**
 * 全局唯一定位漫画页面位置的request
 */
public class PageRequest {
	public final Subscribe subscribe;
	public final String chapterId;
	public final String pageKey;
	public final String fileKey;
	public final int pageIndex;
	public final String cacheKey;
	public final String filePath;
	public final ChapterInfo pageInfo;
	public final boolean fromPageInfo;
	public final String passwordFilePath;
	private int pageWidth;
	private int pageHeight;

	/**
	 * 解析的漫画页面请求
	 * @param subscribe 号
	 * @param chapterId 章节
	 * @param pageKey 加密页面地址
	 * @param fileKey 加密页面需要的fileKey
	 * @param index 位置
	 */
	public PageRequest(Subscribe subscribe, String chapterId, String pageKey, String fileKey,
					   int index) {
		this.subscribe = subscribe;
		this.chapterId = chapterId;
		this.pageKey = pageKey;
		this.fileKey = fileKey;
		this.pageIndex = index;
		// Book b1, chapter c2, no page key and index 5 give "b1,c2,5"; with a page key the key
		// replaces the index.
		if (pageKey != null) {
			cacheKey = subscribe.getId() + "," + chapterId + "," + pageKey;
		} else {
			cacheKey = subscribe.getId() + "," + chapterId + "," + pageIndex;
		}

		filePath = CacheManager.getBookContainerPath(subscribe.getId(), chapterId);
		// Derived even when pageKey is null; PageDecoder only uses it when the file exists.
		passwordFilePath = CacheManager.getBookContainerPathInUser(subscribe.getId(), chapterId, pageKey);
		fromPageInfo = false;
		pageInfo = null;
	}

	public PageRequest(Subscribe subscribe, ChapterInfo pageInfo, int index) {
		this.subscribe = subscribe;
		this.pageInfo = pageInfo;
		this.chapterId = pageInfo.author;
		fromPageInfo = true;
		this.pageIndex = index;
		this.cacheKey = subscribe.getId() + "," + chapterId + "," + pageIndex;
		filePath = null;
		this.passwordFilePath = null;
		this.pageKey = null;
		this.fileKey = null;
	}

	public void setSize(int pageWidth,int pageHeight){
		this.pageWidth = pageWidth;
		this.pageHeight = pageHeight;
	}

	public float[] getSize(){
		// Returns a new array each call; both values are 0 until setSize runs.
		return new float[]{pageWidth,pageHeight};
	}

	/**
	 * Reads the current user's catalog entry for this book and chapter and decrypts its cp with
	 * nn; null unless both are present. PageDecoder passes the result when opening a container.
	 */
	public String resolveFilePath(){
		BookKeyInfo bookKeyInfo = BookDao.findCatalogItem(ShareTextHelper.getContext(),
				ServiceFacade.getInstance().getUserName(), subscribe.getId(), chapterId);
		if (bookKeyInfo != null && bookKeyInfo.cp != null && bookKeyInfo.nn != null) {
			return BookDao.decrypt(bookKeyInfo.cp,subscribe.getId(),bookKeyInfo.nn);
		}
		return null;
	}

	public String resolvePassPath(){
		BookChapter chapter = BookDao.findSection(ShareTextHelper.getContext(),
				ServiceFacade.getInstance().getUserName(), subscribe.getId(),
				chapterId, pageKey);
		if(chapter != null && chapter.cp != null && chapter.nn != null){
			return BookDao.decrypt(chapter.cp,subscribe.getId(),chapter.nn);
		}
		return null;
	}


}
