package com.netease.pris.book.formats.catalog;

import com.netease.pris.book.formats.epub.BookFormatParser;
import com.netease.pris.book.model.BookInfo2;
import com.netease.pris.book.model.ChapterInfo;

import java.util.List;

/**
 * Reads the table of contents of the book at a path: its chapters, in order.
 */
public class ChapterParser {
    private List<ChapterInfo> chapters;

    /** Reads the book at bookPath; the password unlocks nothing here, as the files are plain. */
    public boolean parse(String bookPath, String password) {
        BookInfo2 book = new BookFormatParser().parse(bookPath, null, true, false);
        chapters = book != null ? book.getChapters() : null;
        return chapters != null;
    }

    public List<ChapterInfo> getChapters() {
        return chapters;
    }
}
