/*
 * Runnable that PageFlipView posts so that onPageLeave runs for the departed page after the
 * current layout pass.
 */
package com.netease.pris.activity.view;

import android.view.View;

class PageLeaveTask implements Runnable {
	final PageFlipView pageFlipView;
	final View view;

	PageLeaveTask(PageFlipView pageFlipView, View view) {
		this.pageFlipView = pageFlipView;
		this.view = view;
	}

	@Override
	public void run() {
		pageFlipView.onPageLeave(view);
	}
}
