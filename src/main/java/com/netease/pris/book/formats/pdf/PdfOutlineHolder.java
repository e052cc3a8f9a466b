/*
 * Holds PDF outline items for the whole process. getInstance lazily creates an empty holder, and
 * setInstance replaces it; passing null makes the next get create a fresh one.
 */
package com.netease.pris.book.formats.pdf;

public class PdfOutlineHolder {
    private static PdfOutlineHolder instance;

    public OutlineItem[] outlines;

    public static void setInstance(PdfOutlineHolder newInstance) {
        instance = newInstance;
    }

    public static PdfOutlineHolder getInstance() {
        if (instance == null) {
            instance = new PdfOutlineHolder();
        }
        return instance;
    }
}
