package com.netease.pris.book.core.markup;

/**
 * Receives what MarkupParser finds in an HTML file, in order: its start, the start and end tags,
 * the runs of text (as the file's bytes, in its own encoding) and the entities between them, and
 * its end.
 */
public interface MarkupListener {
    void onStart();

    void onEnd();

    void onStartTag(String tag, int length, TagAttributes attributes);

    void onEndTag(String tag);

    void onText(byte[] bytes, int offset, int length);

    void onEntity(String name);
}
