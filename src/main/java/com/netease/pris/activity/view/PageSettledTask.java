/*
 * Runnable that PageFlipView posts so that onPageSettled runs after the current layout or touch
 * handling.
 */
package com.netease.pris.activity.view;

import android.view.View;

class PageSettledTask implements Runnable {
	final PageFlipView pageFlipView;
	final View view;

	PageSettledTask(PageFlipView pageFlipView, View view) {
		this.pageFlipView = pageFlipView;
		this.view = view;
	}

	@Override
	public void run() {
		pageFlipView.onPageSettled(view);
	}
}
