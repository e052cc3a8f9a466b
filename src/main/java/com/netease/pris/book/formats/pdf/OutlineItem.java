package com.netease.pris.book.formats.pdf;

/**
 * An entry of a PDF's outline: its depth, its title and the index of the page it leads to.
 * isVip is "1" for an entry that only a paying reader may open.
 */
public class OutlineItem {
    public final int level;
    public final String title;
    public final int page;
    public String isVip;

    public OutlineItem(int level, String title, int page) {
        this.level = level;
        this.title = title;
        this.page = page;
    }
}
