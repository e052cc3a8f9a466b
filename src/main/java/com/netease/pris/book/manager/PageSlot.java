package com.netease.pris.book.manager;

/**
 * Holds the start and end values of one page for its owning BookPageFactory.
 */
class PageSlot {
    int start;

    int end;

    final BookPageFactory owner;

    PageSlot(BookPageFactory manager) {
        this.owner = manager;
    }
}
