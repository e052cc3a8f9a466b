/*
 * Image callback for ad bitmaps. adBuilderToId maps pending request keys, held as StringBuilders,
 * to ad positions. A loaded bitmap whose URL matches a key moves the ad from adItemsById into
 * adItemsShown and gives the page factory the bitmap and the ad's subtitle. checkRequest accepts a
 * result only while its URL is still pending.
 */
package com.netease.pris.activity.view;

import android.graphics.Bitmap;

import com.netease.ad.document.AdItem;
import com.netease.image.ImageCallback;

import java.util.Iterator;

class BookPageView$22 implements ImageCallback {
	final BookPageView bookPageView;

	BookPageView$22(BookPageView bookPageView) {
		this.bookPageView = bookPageView;
	}

	@Override
	public void onBitmapLoaded(String url, Bitmap bitmap) {
		StringBuilder url_sb = null;
		// StringBuilder keeps Object's identity equals, so keys are matched by comparing their
		// text with the URL.
		Iterator iter = this.bookPageView.adBuilderToId.keySet().iterator();
		while (iter.hasNext()) {
			StringBuilder curId = (StringBuilder) iter.next();
			if (!url.equals(curId.toString()))
				continue;
			url_sb = curId;
			break;
		}
		if (url_sb != null) {
			// Removing the key makes a repeat load for the same URL find no match. Positions of 0
			// or less are dropped, and a missing ad gets an empty subtitle.
			int position = bookPageView.adBuilderToId.remove(url_sb);
			if (position > 0) {
				AdItem ad = bookPageView.adItemsById.remove(position);
				bookPageView.adItemsShown.put(position, ad);
				if (ad == null)
					bookPageView.pageFactory.setAdBitmap(position, bitmap, "");
				else
					bookPageView.pageFactory.setAdBitmap(position, bitmap, ad.getSubTitle());
			}
		}
	}

	@Override
	public boolean checkRequest(String url, int requestId) {
		boolean check;
		Iterator iterator;
		check = false;
		iterator = bookPageView.adBuilderToId.keySet().iterator();
		while (iterator.hasNext()) {
			if (url.equals(((StringBuilder) iterator.next()).toString())) {
				check = true;
				return check;
			}
		}
		return check;
	}
}
