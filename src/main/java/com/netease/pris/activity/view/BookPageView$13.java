package com.netease.pris.activity.view;

import android.graphics.Bitmap;

import com.netease.b.subscribe.ToastUtils;
import com.netease.net.cache.CacheManager;
import com.netease.image.BitmapUtils;
import com.netease.image.ImageCallback;
import com.netease.juvpris.R;

class BookPageView$13 implements ImageCallback {
	final BookPageView bookPageView;

	BookPageView$13(BookPageView paramBookPageView) {
		this.bookPageView = paramBookPageView;
	}

	@Override
	public void onBitmapLoaded(final String url, final Bitmap bitmap) {
		bookPageView.handler.removeCallbacks(bookPageView.socialDelayRunnable);
		if (bitmap == null || bitmap.isRecycled()) {
			ToastUtils.showToast(bookPageView.context, R.string.forward_create_image_failed);
			bookPageView.isSubscribeTipShown = false;
			bookPageView.subscribeDialog.dismiss();
			return;
		}
		String path = CacheManager.getRootDir() + ".bookShareToWeibo.jpg";
		if (!BitmapUtils.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG,
				bookPageView.context)) {
			return;
		}
		
		bitmap.recycle();
		String bookName = bookPageView.subscribe.getTitle();
		
		switch (bookPageView.pendingType) {
		case 8:
			bookPageView.shareContent(true, bookName, 2, 0, path);
			break;
		
		case 14:
			bookPageView.shareContent(false, bookName, 2, 0, path);
			break;

		case 27:
			bookPageView.pendingText = bookPageView.shareContent(false, bookName, 1, 0, path);
			bookPageView.bookIdentity = bookPageView.pendingType;
			break;			
				
		case 28:
			bookPageView.pendingText = bookPageView.shareContent(false, bookName, 1, 1, path);
			bookPageView.bookIdentity = bookPageView.pendingType;
			break;
			
		case 15:
			bookPageView.shareByYoudao(path);
			bookPageView.bookIdentity = bookPageView.pendingType;
			break;
			
		case 16:
			bookPageView.pendingText = bookPageView.shareContent(true, bookName, 0, 0, path);
			bookPageView.bookIdentity = bookPageView.pendingType;
			break;		
			
		case 32:
			bookPageView.pendingText = bookPageView.shareContent(false, bookName, 4, 0, path);
			bookPageView.bookIdentity = bookPageView.pendingType;
			break;
		}
		
		bookPageView.isSubscribeTipShown = false;
		bookPageView.subscribeDialog.dismiss();
		
	}

	@Override
	public boolean checkRequest(String paramString, int paramInt) {
		return true;
	}

}
