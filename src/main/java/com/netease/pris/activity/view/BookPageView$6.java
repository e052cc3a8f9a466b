package com.netease.pris.activity.view;

import android.os.Bundle;

import com.netease.pris.ResultHandler;
import com.netease.pris.app.PrisApp;

/**
 * Hears how the reader's background tasks end: finished or failed tasks leave the list of requests
 * the view waits for, and the end of the speech engine download (a plugin apk, answered as a
 * bundle) clears its downloading flag.
 */
class BookPageView$6 extends ResultHandler {
	final BookPageView bookPageView;

	BookPageView$6(BookPageView paramBookPageView) {
		this.bookPageView = paramBookPageView;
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

	@Override
	public void notifyBundle(int id, Bundle bundle) {
		taskEnded(id);
	}

	@Override
	public void notifyBundleError(int id, int code, String msg) {
		taskEnded(id);
	}
}
