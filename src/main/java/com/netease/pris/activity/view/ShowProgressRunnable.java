/*
 * Delayed step that reveals the spinner LinkInfoLoadTask added invisibly, unless applyLinks has
 * already removed it.
 */
package com.netease.pris.activity.view;

import android.view.View;

class ShowProgressRunnable implements Runnable {

	final LinkInfoLoadTask task;

	ShowProgressRunnable(LinkInfoLoadTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		if (task.view.progressBar != null)
			task.view.progressBar.setVisibility(View.VISIBLE);
	}
}
