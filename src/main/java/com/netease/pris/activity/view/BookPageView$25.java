package com.netease.pris.activity.view;

import com.netease.b.subscribe.ToastUtils;
import com.netease.juvpris.R;

/**
 * Gives up on a share link that has not come back within its time: the wait dialog closes and the
 * failure is shown.
 */
class BookPageView$25 implements Runnable {
	final BookPageView bookPageView;

	BookPageView$25(BookPageView bookPageView) {
		this.bookPageView = bookPageView;
	}

	@Override
	public void run() {
		if (this.bookPageView.shareTimeoutTaskId != -1) {
			this.bookPageView.shareTimeoutTaskId = -1;
			ToastUtils.showToast(this.bookPageView.context, R.string.forward_create_image_failed);
			this.bookPageView.tipShown = false;
			if (this.bookPageView.speechTipDialog != null) {
				this.bookPageView.speechTipDialog.dismiss();
			}
		}
	}
}
