package com.netease.pris.book.manager;

/**
 * Text slice, type and page index tied to one MultiFormatPageFactory owner.
 */
class PageLayout {
	String text;

	int offset;

	int length;

	int type;

	int pageIndex;

	final MultiFormatPageFactory owner;

	PageLayout(MultiFormatPageFactory owner) {
		this.owner = owner;
	}
}
