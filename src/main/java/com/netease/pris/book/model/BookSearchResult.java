package com.netease.pris.book.model;

/**
 * A hit of a search in the book: the chars startOffset to endOffset of paragraph paragraphIndex
 * of chapter chapterIndex, the excerpt around it (content, which starts at char offset of the
 * paragraph and ends at excerptEnd) and how far into the book
 * it lies (ratio, 0 to 1).
 */
public class BookSearchResult {
    public int chapterIndex;
    public String chapterTitle;
    public int paragraphIndex;
    public int startOffset;
    public int endOffset;

    public String content;
    public int offset;
    public int excerptEnd;
    public float ratio;
}
