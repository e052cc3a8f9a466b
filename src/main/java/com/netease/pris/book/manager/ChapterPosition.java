package com.netease.pris.book.manager;

/**
 * A start and end pair tied to one MultiFormatPageFactory owner.
 */
class ChapterPosition {
	int start;

	int end;

	final MultiFormatPageFactory owner;

	ChapterPosition(MultiFormatPageFactory owner) {
		this.owner = owner;
	}
}
