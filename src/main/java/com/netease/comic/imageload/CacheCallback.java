/*
 * Stores a prefetched bitmap in the loader's memory cache under the hash of the page's cache key,
 * the same key load and showCached look up; null results are dropped.
 */
package com.netease.comic.imageload;

import android.graphics.Bitmap;

/**
 * 缓存解析后的bitmap到memory
 */
class CacheCallback implements ResponseListener<Bitmap> {

	final PageRequest request;
	final ComicImageLoader loader;
	CacheCallback(ComicImageLoader loader,PageRequest request) {
		this.loader = loader;
		this.request = request;
	}

	@Override
	public void onResponse(Bitmap response) {
		if (response != null) {
			loader.memoryCache.put(request.cacheKey.hashCode(), response);
		}
	}
}
