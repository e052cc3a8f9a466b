package com.netease.pris.book.manager;

/**
 * Holds start, end and count values for its owning BookPageFactory, which sets them directly.
 */
class ChapterSlot {

    int start;

    int end;

    int count;

    final BookPageFactory owner;

    ChapterSlot(BookPageFactory manager) {
        this.owner = manager;
    }
}
