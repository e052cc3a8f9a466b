package com.netease.pris.book.bookmodel;

import com.netease.pris.book.natives.Book;

/**
 * The text model of a document opened by the native engine (Word files).
 */
public class BookModel {

    private final TextModel textModel = new TextModel();

    private BookModel() {
    }

    /** Copies the document's paragraphs into a model; a document without text is refused. */
    public static BookModel createModel(Book book) throws BookFormatException {
        BookModel model = new BookModel();
        int count = book.getParagraphCount();
        for (int i = 0; i < count; i++) {
            model.textModel.addParagraph(book.getParagraph(i));
        }
        if (model.textModel.getParagraphsNumber() == 0) {
            throw new BookFormatException("no text in " + book.getPath());
        }
        return model;
    }

    public TextModel getTextModel() {
        return textModel;
    }
}
