package com.netease.pris.book.model;

/**
 * Where a reader is in a book: the chapter, paragraph, element and char of the position, when it
 * was saved and how far into the book it lies (percent, 0 to 1, and the server's own figure),
 * the paragraph and offset the read-aloud stopped at (speechState 1 while it was on), the
 * account whose key opens the book, and how much of the book is downloaded (0 to 100).
 */
public class ReadProgress {
    public String chapterId;
    public int paragraph;
    public int element;
    public int charOffset;
    public long time;
    public float percent;
    public float serverPercent;
    public int speechState;
    public int speechParagraph;
    public int speechOffset;
    public String userName;
    public String userKey;
    public float downloadPercent;
}
