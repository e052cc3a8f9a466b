package com.netease.pris.book.manager;

/**
 * Line, char and word indexes tied to the BookPageFactory2 that created the cursor.
 */
class PageCursor {
	int lineIndex;

	int charIndex;

	int wordIndex;

	final BookPageFactory2 owner;

	PageCursor(BookPageFactory2 owner) {
		this.owner = owner;
	}
}
