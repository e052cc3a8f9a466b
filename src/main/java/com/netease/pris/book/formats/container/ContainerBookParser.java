package com.netease.pris.book.formats.container;

import com.netease.pris.book.formats.epub.BookFormatParser;
import com.netease.pris.book.model.ParsedBookInfo;

/**
 * Opens a book kept as an EPUB container (an archive or its unpacked folder): its package file
 * gives the book's sections and table of contents.
 */
public class ContainerBookParser {

    /**
     * The book at path, or null when it is no readable container. The password is for
     * encrypted sections, which are opened by the reader when they are read.
     */
    public ParsedBookInfo openBook(String path, String password, boolean offline, boolean cache) {
        return new BookFormatParser().parse(path, null, offline, cache);
    }

    /** Drops what was read and kept of the book at path. */
    public static void closeBook(String path) {
        BookFormatParser.release(path);
    }
}
