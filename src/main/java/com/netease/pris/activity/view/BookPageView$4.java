package com.netease.pris.activity.view;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;

/**
 * Follows a spoken notice (continue, load error, finished). After a notice that allows it, reading
 * goes on with the book's text; otherwise reading aloud stops.
 */
class BookPageView$4 implements SynthesizerListener {
	final BookPageView bookPageView;
	final boolean allowInterval;

	BookPageView$4(BookPageView bookPageView, boolean allowInterval) {
		this.bookPageView = bookPageView;
		this.allowInterval = allowInterval;
	}

	@Override
	public void onSpeakBegin() {
	}

	@Override
	public void onSpeakProgress(int percent, int beginPos, int endPos) {
	}

	@Override
	public void onCompleted(SpeechError error) {
		if (error == null && this.allowInterval && !this.bookPageView.isLastChapter()) {
			BookPageView.access$17500(this.bookPageView, false);
		} else {
			this.bookPageView.onSpeechStop();
		}
	}
}
