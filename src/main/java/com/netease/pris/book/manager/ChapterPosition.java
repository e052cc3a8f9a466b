package com.netease.pris.book.manager;

/**
 * A start and end pair tied to one BookPageFactory2 owner.
 */
class ChapterPosition {
	int start;

	int end;

	final BookPageFactory2 owner;

	ChapterPosition(BookPageFactory2 owner) {
		this.owner = owner;
	}
}
