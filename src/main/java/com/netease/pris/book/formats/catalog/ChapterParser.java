package com.netease.pris.book.formats.catalog;

import com.netease.pris.book.formats.epub.BookFormatParser;
import com.netease.pris.book.model.ParsedBookInfo;
import com.netease.pris.book.model.ChapterInfo;

import java.util.List;

/**
 * Reads the table of contents of the book at a path: its chapters, in order.
 */
public class ChapterParser {
    private List<ChapterInfo> chapters;

    /** Reads the book at bookPath; the password unlocks nothing here, as the files are plain. */
    public boolean parse(String bookPath, String password) {
        ParsedBookInfo book = new BookFormatParser().parse(bookPath, null, true, false);
        // a catalogue-only download leaves just the NCX in the book's folder (NcxWriter's toc.ncx)
        chapters = book != null ? book.getChapters() : BookFormatParser.readNcx(new java.io.File(bookPath, "toc.ncx").getPath());
        return chapters != null;
    }

    public List<ChapterInfo> getChapters() {
        return chapters;
    }
}
