package com.netease.pris.book.model;

/**
 * A section (a page file of a comic chapter) as BookDao stores it: its ids, the encrypted key
 * (cp) with its parameter (nn) that unlock its file, the file with its md5, and its download
 * percentage.
 */
public class BookChapter {
    public int id;
    public String bookId;
    public String chapterId;
    public String sectionId;
    public String cp;
    public String nn;
    public String fileName;
    public String md5;
    public int downloadPrecentage;
}
