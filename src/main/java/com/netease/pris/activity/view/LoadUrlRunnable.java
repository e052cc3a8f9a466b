package com.netease.pris.activity.view;

/**
 * Reads the builder at run time, so later appends are included. Does nothing when there is no web
 * view.
 */
class LoadUrlRunnable implements Runnable {

	final PageTurnHolder holder;
	final StringBuilder builder;

	LoadUrlRunnable(PageTurnHolder holder, StringBuilder builder) {
		this.holder = holder;
		this.builder = builder;
	}

	@Override
	public void run() {
		if (holder.pageView.webView != null){
			holder.pageView.webView.loadUrl(builder.toString());
		}
	}
	
}
