package com.netease.pris.activity.view;

/**
 * Runs 1.5 s after the speech engine was asked to start: an engine that has not reported back by
 * then is taken as missing, so reading aloud stops and the engine download is offered.
 */
class BookPageView$3 implements Runnable {
	final BookPageView bookPageView;

	BookPageView$3(BookPageView bookPageView) {
		this.bookPageView = bookPageView;
	}

	@Override
	public void run() {
		if (!this.bookPageView.speechEngineInit && this.bookPageView.isSpeechMode()) {
			this.bookPageView.closeSpeech(true);
			this.bookPageView.onSpeechStop();
			this.bookPageView.showDownloadVflyDialog();
		}
	}
}
