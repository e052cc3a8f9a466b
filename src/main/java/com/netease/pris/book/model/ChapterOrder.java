package com.netease.pris.book.model;

/**
 * A chapter the reader is about to buy or download: its id, title, link, position in the table
 * of contents (index, level, paragraph), size and price, and the book it belongs to.
 */
public class ChapterOrder {
    public String chapterId;
    public String chapterTitle;
    public String chapterUrl;
    public String bookUid;
    public int index;
    public int level;
    public int paragraph;
    public int size;
    public int price;
}
