package com.netease.pris.book.manager;

/**
 * Text slice, type and page index tied to one BookPageFactory2 owner.
 */
class PageLayout {
	String text;

	int offset;

	int length;

	int type;

	int pageIndex;

	final BookPageFactory2 owner;

	PageLayout(BookPageFactory2 owner) {
		this.owner = owner;
	}
}
