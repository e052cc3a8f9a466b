package com.netease.pris.book.text.paragraph;

import com.netease.pris.book.bookmodel.TextModel;
import com.netease.pris.book.model.BookContent;
import com.netease.pris.book.model.TextBlock;

/**
 * One paragraph of a text model: building it adds the paragraph to the section being built, as a
 * body paragraph.
 */
public class ParagraphElement {

    public ParagraphElement(TextModel model, BookContent content, int index) {
        content.addChapter(new TextBlock(model.getParagraphText(index)));
    }
}
