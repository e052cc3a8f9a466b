/*
 * Speech engine init callback. Any result marks the engine as initialised. Code 0 applies the
 * speech parameters and calls into the view with true; any other code logs the code and offers the
 * engine download dialog.
 */
package com.netease.pris.activity.view;

import com.iflytek.cloud.InitListener;
import com.netease.Log.Logger;

class BookPageView$2 implements InitListener {
	final BookPageView bookPageView;

	BookPageView$2(BookPageView bookPageView) {
		this.bookPageView = bookPageView;
	}

	@Override
	public void onInit(int code) {
		this.bookPageView.speechEngineInit = true;
		if (0 == code) {
			this.bookPageView.applySpeechParams();
			BookPageView.access$17500(this.bookPageView, true);
		} else {
			Logger.debug("BookPageView", "TTS init Error, code=" + code);
			this.bookPageView.showDownloadVflyDialog();
		}
	}
}
