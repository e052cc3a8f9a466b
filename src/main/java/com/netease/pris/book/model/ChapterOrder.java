package com.netease.pris.book.model;

/**
 * A chapter the reader is about to buy or download: the catalog item (its id, title, link and
 * book) with its position in the table of contents (index, level, paragraph), size and price.
 */
public class ChapterOrder extends BookKeyInfo {
    public int index;
    public int level;
    public int paragraph;
    public long size;
    public int price;
}
