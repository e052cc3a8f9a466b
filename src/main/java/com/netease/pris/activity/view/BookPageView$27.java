package com.netease.pris.activity.view;

import com.netease.pris.offline.ProcessListener;

/**
 * Follows the download of the book being read: the status text is "id|percentage", and for this
 * book the download dialog's bar and the page are brought up to date on the UI thread.
 */
class BookPageView$27 implements ProcessListener {
	final BookPageView bookPageView;

	BookPageView$27(BookPageView bookPageView) {
		this.bookPageView = bookPageView;
	}

	@Override
	public int onStatusChanged(int status, Object param) {
		if (!(param instanceof String) || this.bookPageView.subscribe == null) {
			return 0;
		}
		try {
			String[] args = ((String) param).split("\\|");
			final int percentage = Integer.parseInt(args[1]);
			if (args[0].equals(this.bookPageView.subscribe.getId())) {
				this.bookPageView.uiHandler.post(new Runnable() {
					@Override
					public void run() {
						bookPageView.setProgressBar(percentage);
						bookPageView.renderPage();
					}
				});
			}
		} catch (Exception e) {
		}
		return 0;
	}
}
