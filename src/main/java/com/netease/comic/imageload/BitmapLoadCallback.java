/*
 * Shows a decoded page in its ImageView when it arrives and stores it in the loader's shared
 * memory cache. The view is updated only if its tag still equals this request's cache key, which
 * load sets before queuing, so a view reused for another page keeps its newer content. The bitmap
 * is cached whether or not it was shown.
 */
package com.netease.comic.imageload;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;

/**
 * 漫画加载成功后的bitmap回调接口
 */
class BitmapLoadCallback implements ResponseListener<Bitmap> {
	final ImageView imageView;
	final PageRequest request;
	final View placeholder;
	final ComicImageLoader loader;

	BitmapLoadCallback(ComicImageLoader loader,ImageView imageView,PageRequest request,View placeholder) {
		this.loader = loader;
		this.imageView = imageView;
		this.request = request;
		this.placeholder = placeholder;
	}

	@Override
	public void onResponse(Bitmap response) {
		if (response != null) {
			if (imageView != null) {
				CacheChecker.check();
				Object tag = imageView.getTag();
				if (tag != null && tag.equals(request.cacheKey)) {
					imageView.setImageBitmap(response);
					String label = String.format("",request.chapterId,request.pageKey == null? String.valueOf(request.pageIndex) : request.pageKey);
					ActionTracker.logEvent(4107, request.subscribe.getId(),
							label);
					EventTracker.trackPoint("", new String[]{});
					// The placeholder is hidden only when the page is actually shown;
					// ErrorCallback makes it visible again on failure.
					if (placeholder.getVisibility() == View.VISIBLE) {
						placeholder.setVisibility(View.GONE);
					}
				}
			}
			loader.memoryCache.put(request.cacheKey.hashCode(), response);
		}
	}

}
