package com.netease.pris.book.bookmodel;

import java.util.ArrayList;
import java.util.List;

/**
 * The paragraphs of a book's text, in reading order.
 */
public class TextModel {

    private final List<String> paragraphs = new ArrayList<String>();

    void addParagraph(String text) {
        paragraphs.add(text);
    }

    public int getParagraphsNumber() {
        return paragraphs.size();
    }

    public String getParagraphText(int index) {
        return paragraphs.get(index);
    }
}
