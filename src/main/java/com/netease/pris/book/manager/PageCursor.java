package com.netease.pris.book.manager;

/**
 * Line, char and word indexes tied to the MultiFormatPageFactory that created the cursor.
 */
class PageCursor {
	int lineIndex;

	int charIndex;

	int wordIndex;

	final MultiFormatPageFactory owner;

	PageCursor(MultiFormatPageFactory owner) {
		this.owner = owner;
	}
}
