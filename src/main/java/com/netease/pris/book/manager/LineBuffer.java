package com.netease.pris.book.manager;

/**
 * Mutable record of one line (type, start, length, flags and text) tied to its owning
 * BookPageFactory, which sets the fields directly.
 */
class LineBuffer {

    int type;

    int start;

    int length;

    int flags;

    String text;

    final BookPageFactory owner;

    LineBuffer(BookPageFactory manager) {
        this.owner = manager;
    }
}
