package com.netease.pris.book.formats.pdf;

import android.graphics.RectF;

/**
 * A link on a PDF page: the area it covers and the index of the page it leads to.
 */
public class LinkInfo extends RectF {
    public int pageNumber;

    public LinkInfo(float left, float top, float right, float bottom, int pageNumber) {
        super(left, top, right, bottom);
        this.pageNumber = pageNumber;
    }
}
