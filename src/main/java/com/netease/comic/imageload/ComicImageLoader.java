/*
 * Loads comic page bitmaps for display and warms the memory cache ahead of reading. Lookups go to
 * a shared LRU cache keyed by the hash of PageRequest.cacheKey; misses become BitmapRequests on a
 * RequestQueue started in the constructor, whose callbacks fill the cache and update the view.
 * Pages with no local file are batched to PrisTaskManager for download. After destroy the queue is
 * stopped and the prefetch methods return early.
 */
package com.netease.comic.imageload;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.netease.Log.Logger;
import com.netease.image.ImageLoader;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.book.model.BookChapter;
import com.netease.pris.book.model.BookKeyInfo;
import com.netease.pris.book.natives.NEFile;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * 漫画图像加载器
 * 作用是统一管理服务和子书的解析和下载
 * @see RequestQueue
 */
public class ComicImageLoader {
	private final String tag = "ComicImageLoader";
	/**
	 * Obtained from the shared ImageLoader, and written directly by the callbacks in this package.
	 */
	LruCache<Integer, Bitmap> memoryCache;
	private RequestQueue requestQueue;
	public ComicImageLoader(Context context) {
		memoryCache = ImageLoader.getInstance().getMemoryCache();
		requestQueue = new RequestQueue();
		requestQueue.start();
	}

	/**
	 * 加载指定地址的漫画，先从缓存查看，否则缓存一份
	 */
	public void load(ImageView imageView, View placeholder, final PageRequest pageRequest) {
		if (pageRequest == null || pageRequest.cacheKey == null) {
			return;
		}

		CacheChecker.check();
		Bitmap bitmap = memoryCache.get(pageRequest.cacheKey.hashCode());
		// With no view, a cached bitmap is ignored and the page is still queued, so the callback
		// only fills the cache.
		if (bitmap != null && imageView != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			if (imageView != null) {
				// The tag records which page this view now expects; BitmapLoadCallback compares
				// against it so a late result for an earlier page is not shown.
				imageView.setTag(pageRequest.cacheKey);
			}
			BitmapRequest request = new BitmapRequest(pageRequest, new BitmapLoadCallback(this,imageView, pageRequest, placeholder),
					new ErrorCallback(this,placeholder));
			request.setTracing(false);
			requestQueue.add(request);
		}

	}

	/**
	 * 预加载
	 */
	public void prefetch(final PageRequest pageRequest) {
		if (released) return;
		if (pageRequest.cacheKey != null) {
			Bitmap bitmap = memoryCache.get(pageRequest.cacheKey.hashCode());
			// Requests built from a ChapterInfo have no file paths, so this method never queues
			// them.
			if (bitmap == null && !pageRequest.fromPageInfo) {
				BitmapRequest request = new BitmapRequest(pageRequest, new CacheCallback(this,pageRequest),
						null, true);
				request.setPriority(Priority.LOW);
				requestQueue.add(request);
			}
		}
	}

	public void prefetchAll(List<PageRequest> requests) {
		if (released) return;
		ArrayList<PageRequest> toCache = new ArrayList<PageRequest>();
		for (PageRequest pageRequest : requests) {
			// whether already in memory ?
			if (pageRequest.cacheKey != null) {
				Bitmap bitmap = memoryCache.get(pageRequest.cacheKey.hashCode());
				if (bitmap == null && !pageRequest.fromPageInfo) {
					// Pages whose container or per-page file already exists are decoded locally;
					// the rest are collected for one batch download. With three requests where one
					// is cached, one is on disk and one is neither, one prefetch is queued and one
					// chapter entry is sent for download.
					if((pageRequest.filePath != null && NEFile.createFileByPath(pageRequest.filePath).exists()) ||
						(pageRequest.passwordFilePath != null && NEFile.createFileByPath(pageRequest.passwordFilePath).exists())){
						prefetch(pageRequest);
					}else{
						toCache.add(pageRequest);
					}
				}
			}
		}

		if (toCache.size() > 0) {
			ArrayList<BookChapter> bookChapters = new ArrayList<BookChapter>();
			// The book key info for the whole batch comes from the first page to download.
			PageRequest sample = toCache.get(0);
			BookKeyInfo bookKeyInfo = new BookKeyInfo();
			bookKeyInfo.bookId = sample.subscribe.getId();
			bookKeyInfo.chapterId = sample.chapterId;

			for (PageRequest r : toCache) {
				BookChapter bc = new BookChapter();
				bc.bookId = r.subscribe.getId();
				bc.chapterId = r.chapterId;
				bc.sectionId = r.pageKey;
				bookChapters.add(bc);
			}
			Logger.debug("ComicImageLoader","to cache  size ="+bookChapters.size());
			PrisTaskManager.getInstance().queueBookListWithSubscribe(bookChapters, bookKeyInfo, sample.subscribe, 0);
		}
	}

	/**
	 * 尝试本地缓存page
	 */
	public void cacheIfLocal(final PageRequest pageRequest){
		// Does the local half of prefetchAll for a single page: it decodes only when the file is
		// already on disk and never starts a download.
		if (pageRequest.cacheKey != null) {
			Bitmap bitmap = memoryCache.get(pageRequest.cacheKey.hashCode());
			if (bitmap == null && !pageRequest.fromPageInfo) {
				if((pageRequest.filePath != null && NEFile.createFileByPath(pageRequest.filePath).exists()) ||
				   (pageRequest.passwordFilePath != null && NEFile.createFileByPath(pageRequest.passwordFilePath).exists())){
					prefetch(pageRequest);
				}
			}
		}
	}

	/**
	 *尝试显示已缓存的bitmap
	 */
	public boolean showCached(ImageView imageView,PageRequest request){
		if (request == null || request.cacheKey == null) {
			return false;
		}

		boolean success = false;
		CacheChecker.check();
		Bitmap bitmap = memoryCache.get(request.cacheKey.hashCode());
		// Only a memory hit counts; nothing is queued on a miss, so a false return leaves loading
		// to the caller.
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			success = true;
		}

		if(success){
			String label = String.format("",request.chapterId,request.pageKey == null? String.valueOf(request.pageIndex) : request.pageKey);
			ActionTracker.logEvent(4107, request.subscribe.getId(),
					label);
			EventTracker.trackPoint("", new String[]{});
		}

		return success;
	}

	/**
	 * 解析指定request的bitmap，生成bitmap
	 */
	public Bitmap decodeBitmap(PageRequest request){
		// Runs on the caller's thread with a fresh PageDecoder that is closed afterwards, and the
		// decoded bitmap is not put in the memory cache.
		if (request == null || TextUtils.isEmpty(request.cacheKey)) {
			return null;
		}

		CacheChecker.check();
		Bitmap bitmap = memoryCache.get(request.cacheKey.hashCode());
		if (bitmap != null) {
			return bitmap;
		}

		PageDecoder parser = new PageDecoder();
		bitmap = parser.decode(request);
		parser.clear();
		return bitmap;
	}

	private boolean released;

	/**
	 * Pending requests are canceled before the queue stops; released then makes prefetch and
	 * prefetchAll return early.
	 */
	public void destroy() {
		requestQueue.cancelAll((Object) null);
		requestQueue.stop();
		released = true;
	}


	/**
	 * 获取每一页的尺寸
	 */
	public List<float[]> getPageRects(PageRequest request){
		return requestQueue.getCachedData(request);
	}


}
