/*
 * Receives the rendered share image, saves it as a JPEG in the cache root and sends it to the
 * share target held in subscribeIndex. The share timeout is cancelled first, so it cannot also
 * fire. A null or recycled bitmap shows a failure toast and closes the tip dialog.
 */
package com.netease.pris.activity.view;

import android.graphics.Bitmap;

import com.netease.b.subscribe.ToastUtils;
import com.netease.net.cache.CacheManager;
import com.netease.image.BitmapUtils;
import com.netease.image.ImageCallback;
import com.netease.juvpris.R;

class BookPageView$13 implements ImageCallback {
	final BookPageView bookPageView;

	BookPageView$13(BookPageView bookPageView) {
		this.bookPageView = bookPageView;
	}

	@Override
	public void onBitmapLoaded(final String url, final Bitmap bitmap) {
		bookPageView.uiHandler.removeCallbacks(bookPageView.shareTimeoutRunnable);
		if (bitmap == null || bitmap.isRecycled()) {
			ToastUtils.showToast(bookPageView.context, R.string.forward_create_image_failed);
			bookPageView.tipShown = false;
			bookPageView.speechTipDialog.dismiss();
			return;
		}
		String path = CacheManager.getRootDir() + ".bookShareToWeibo.jpg";
		if (!BitmapUtils.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG,
				bookPageView.context)) {
			return;
		}
		
		// The bitmap is recycled only after a successful save, because only the file path is used
		// from here on.
		bitmap.recycle();
		String bookName = bookPageView.subscribe.getTitle();
		
		// Most cases store the returned text in pendingShareText and the target in shareIndex, so
		// the success callbacks in BookPageView$14 to $16 can match the result. Cases 8 and 14 set
		// neither, and case 15 sets only shareIndex.
		switch (bookPageView.subscribeIndex) {
		case 8:
			BookPageView.access$10200(bookPageView, true, bookName, 2, 0, path);
			break;
		
		case 14:
			BookPageView.access$10200(bookPageView, false, bookName, 2, 0, path);
			break;

		case 27:
			bookPageView.pendingShareText = BookPageView.access$10200(bookPageView, false, bookName, 1, 0, path);
			bookPageView.shareIndex = bookPageView.subscribeIndex;
			break;			
				
		case 28:
			bookPageView.pendingShareText = BookPageView.access$10200(bookPageView, false, bookName, 1, 1, path);
			bookPageView.shareIndex = bookPageView.subscribeIndex;
			break;
			
		case 15:
			BookPageView.access$15900(bookPageView, path);
			bookPageView.shareIndex = bookPageView.subscribeIndex;
			break;
			
		case 16:
			bookPageView.pendingShareText = BookPageView.access$10200(bookPageView, true, bookName, 0, 0, path);
			bookPageView.shareIndex = bookPageView.subscribeIndex;
			break;		
			
		case 32:
			bookPageView.pendingShareText = BookPageView.access$10200(bookPageView, false, bookName, 4, 0, path);
			bookPageView.shareIndex = bookPageView.subscribeIndex;
			break;
		}
		
		// Reached after any successful save, including values that no case handles, so the tip
		// dialog closes.
		bookPageView.tipShown = false;
		bookPageView.speechTipDialog.dismiss();
		
	}

	@Override
	public boolean checkRequest(String hashKey, int hashCode) {
		// Accepts every result, whatever key it carries.
		return true;
	}

}
