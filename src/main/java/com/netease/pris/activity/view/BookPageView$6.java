package com.netease.pris.activity.view;

import android.os.Bundle;

import com.netease.b.subscribe.ToastUtils;
import com.netease.juvpris.R;
import com.netease.pris.ResultHandler;
import com.netease.pris.app.PrisApp;

/**
 * Hears how the reader's background tasks end: finished or failed tasks leave the list of requests
 * the view waits for, and the end of the speech engine download (a plugin apk, answered as a
 * bundle) clears its downloading flag. Once the book's catalogue is stored the book opens again;
 * a failed catalogue is toasted.
 */
class BookPageView$6 extends ResultHandler {
	final BookPageView bookPageView;

	BookPageView$6(BookPageView bookPageView) {
		this.bookPageView = bookPageView;
	}

	private void taskEnded(int id) {
		this.bookPageView.requestIds.remove(Integer.valueOf(id));
		if (id == this.bookPageView.vflyNoteTaskId) {
			this.bookPageView.vflyNoteTaskId = -1;
			PrisApp.getInstance().setVflyDownloading(false);
		}
	}

	@Override
	public void notifyCompleted(int id) {
		taskEnded(id);
	}

	@Override
	public void notifyFailed(int id) {
		taskEnded(id);
	}

	@Override
	public void notifyCancelled(int id) {
		taskEnded(id);
	}

	/**
	 * Whether the task is the book's catalogue, fetched when it opened (subscribeTaskId) or failed to
	 * (loadedTaskId); if so, the view stops waiting for it (both ids are cleared).
	 */
	private boolean catalogueEnded(int id) {
		if (id != this.bookPageView.subscribeTaskId && id != this.bookPageView.loadedTaskId) {
			return false;
		}
		this.bookPageView.subscribeTaskId = this.bookPageView.loadedTaskId = -1;
		return true;
	}

	@Override
	public void notifyData(int id, Object obj) {
		taskEnded(id);
		if (catalogueEnded(id)) {
			this.bookPageView.openBook();
		}
	}

	@Override
	public void notifyDataError(int id, int code, Object obj) {
		taskEnded(id);
		boolean notOpened = id == this.bookPageView.loadedTaskId;
		if (catalogueEnded(id)) {
			ToastUtils.showToast(this.bookPageView.context, R.string.book_toc_update_catalog_fail);
			if (notOpened) {
				this.bookPageView.openBook(); // tried once more, it says so when it still fails
			}
		}
	}

	@Override
	public void notifyBundle(int id, Bundle bundle) {
		taskEnded(id);
	}

	@Override
	public void notifyBundleError(int id, int code, String msg) {
		taskEnded(id);
	}
}
