package com.netease.pris.book.model;

/**
 * A chapter of a book's catalog as BookDao stores it: its ids, pay state, order, file and the
 * encrypted key (cp) with its parameter (nn) that unlock the chapter container, and its download
 * percentage. The chapter fields below them are filled when a chapter is handed on for purchase
 * or download.
 */
public class BookKeyInfo {
    public int id;
    public String bookId;
    public String cp;
    public String nn;
    public String chapterId;
    public int vip;
    public int payStatus;
    public int playOrder;
    public String fileName;
    public String md5;
    public int downloadPrecentage;
    public int isTemp;

    public int chapterIndex;
    public String title = "";
    public String text = "";
    public String url = "";
    public String cover = "";
    public int lineCount;
    public int requestType;
    /** the sections' keys of a download link that packs several sections (requestType 1) */
    public BookKeyInfo[] items;

    public boolean isGroup() {
        return requestType == 1;
    }
}
