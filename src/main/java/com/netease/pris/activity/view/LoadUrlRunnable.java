/*
 * When run, loads the builder's current text as a URL into the content item's web view; nothing
 * happens once that view is null.
 */
package com.netease.pris.activity.view;

class LoadUrlRunnable implements Runnable {

	final ArticleWebViewClient holder;
	final StringBuilder builder;

	LoadUrlRunnable(ArticleWebViewClient holder, StringBuilder builder) {
		this.holder = holder;
		this.builder = builder;
	}

	@Override
	public void run() {
		if (holder.contentItem.webView != null){
			holder.contentItem.webView.loadUrl(builder.toString());
		}
	}
	
}
