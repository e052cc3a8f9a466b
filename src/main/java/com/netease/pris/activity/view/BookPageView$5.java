package com.netease.pris.activity.view;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.netease.Log.Logger;

/**
 * Follows the reading aloud of the book's text: keeps the spoken range, and when a piece is done
 * goes on with the next one (turning the page when this one is read out).
 */
class BookPageView$5 implements SynthesizerListener {
	final BookPageView bookPageView;

	BookPageView$5(BookPageView bookPageView) {
		this.bookPageView = bookPageView;
	}

	@Override
	public void onSpeakBegin() {
		if (this.bookPageView.readActivity != null) {
			this.bookPageView.readActivity.onSpeechStarted();
		}
	}

	@Override
	public void onSpeakProgress(int percent, int beginPos, int endPos) {
		this.bookPageView.speakPosA = beginPos;
		this.bookPageView.speakPosB = endPos;
	}

	@Override
	public void onCompleted(SpeechError error) {
		this.bookPageView.speakPosA = -1;
		this.bookPageView.speakPosB = -1;
		if (error == null) {
			BookPageView.access$17500(this.bookPageView, false);
		} else {
			Logger.info("BookPageView", "TTS speaking Error, code=" + error.getErrorCode());
			this.bookPageView.onSpeechStop();
		}
	}
}
