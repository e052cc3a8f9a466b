package com.netease.pris.book.model;

/**
 * A bookmark as BookDao stores it: the position it marks (chapter, paragraph and word, and how
 * far into the book, 0 to 1), the text of the marked page, its times, and its state on the
 * server (serviceId, action).
 */
public class Bookmark {
    public int id;
    public String bookId;
    public String text;
    public String chapterId;
    public int chapterIndex;
    public int paragraph;
    public int word;
    public float percentage;
    public long creationTime;
    public long modificationTime;
    public String serviceId;
    public long updateTime;
    public String action;
}
