/*
 * Holds a static table that pairs a book's source type and target type with the handler class that
 * opens it, next to two lists of format types. The static initializer fills the table once, in
 * declaration order, when the class loads. It is a public, mutable list that other code can read
 * or extend. Subscribed entries name both a source and a target type, while local entries give
 * only a source type and leave the target null.
 */
package com.netease.mime;

import com.netease.pris.activity.BookOpenDispatcher;
import com.netease.pris.activity.CartoonOpener;
import com.netease.pris.activity.LocalHtmlOpener;
import com.netease.pris.activity.PdfOpenHandler;
import com.netease.pris.book.manager.BookSources;
import com.netease.pris.book.manager.MimeHandlerEntry;
import com.netease.pris.book.model.MimeType;

import java.util.ArrayList;

import jp.welvimex.shueishaepubviewer.BookLiveLauncher;

public class BookMimeRegistry {
    /**
     * This list includes the primary non-text type; textMimeTypes below leaves it out.
     */
    public static final MimeType supportedMimeTypes[] = new MimeType[]{
            MimeType.PRIMARY_TEXT,
            MimeType.PRIMARY_NON_TEXT,
            MimeType.ALTERNATE_TEXT,
            MimeType.EXTRA_TEXT,
            MimeType.ADDITIONAL_TEXT
    };
    public static final MimeType[] textMimeTypes = new MimeType[]{
            MimeType.PRIMARY_TEXT,MimeType.ALTERNATE_TEXT,MimeType.EXTRA_TEXT,MimeType.ADDITIONAL_TEXT,
    };
    /**
     * Each entry gives the handler class, source type, target type (null for local books) and book
     * source; the pdf entry also carries two extra arguments.
     */
    static public ArrayList<MimeHandlerEntry> rules = new ArrayList<>();

    static {
        // For subscribed books, the dispatcher handles primary text and the bundled variant from a
        // bundled source. PDF and cartoon types go to their own handlers, and the book-live source
        // goes to its launcher.
        rules.add(new MimeHandlerEntry(BookOpenDispatcher.class, MimeType.BUNDLE_SOURCE, MimeType.PRIMARY_TEXT, BookSources.SOURCE_SUBSCRIBE));
        rules.add(new MimeHandlerEntry(BookOpenDispatcher.class, MimeType.BUNDLE_SOURCE, MimeType.BUNDLED_VARIANT, BookSources.SOURCE_SUBSCRIBE));
        rules.add(new MimeHandlerEntry(PdfOpenHandler.class, MimeType.BUNDLE_SOURCE, MimeType.PRIMARY_NON_TEXT, BookSources.SOURCE_SUBSCRIBE, true, "pdf"));
        rules.add(new MimeHandlerEntry(PdfOpenHandler.class, MimeType.NON_TEXT_SOURCE, MimeType.SECONDARY_NON_TEXT, BookSources.SOURCE_SUBSCRIBE));
        rules.add(new MimeHandlerEntry(CartoonOpener.class, MimeType.STANDALONE_SOURCE, MimeType.STANDALONE_TARGET, BookSources.SOURCE_SUBSCRIBE));
        rules.add(new MimeHandlerEntry(BookOpenDispatcher.class, MimeType.TEXT_SOURCE, MimeType.PRIMARY_TEXT, BookSources.SOURCE_SUBSCRIBE));
        rules.add(new MimeHandlerEntry(BookLiveLauncher.class, MimeType.BOOK_LIVE, MimeType.PRIMARY_TEXT, BookSources.SOURCE_SUBSCRIBE));

        // Generic-source entries cover every type in supportedMimeTypes plus the secondary
        // non-text type. The additional text type goes to the local HTML opener rather than the
        // dispatcher.
        rules.add(new MimeHandlerEntry(BookOpenDispatcher.class, MimeType.GENERIC_SOURCE, MimeType.PRIMARY_TEXT, BookSources.SOURCE_SUBSCRIBE));
        rules.add(new MimeHandlerEntry(PdfOpenHandler.class, MimeType.GENERIC_SOURCE, MimeType.SECONDARY_NON_TEXT, BookSources.SOURCE_SUBSCRIBE));
        rules.add(new MimeHandlerEntry(PdfOpenHandler.class, MimeType.GENERIC_SOURCE, MimeType.PRIMARY_NON_TEXT, BookSources.SOURCE_SUBSCRIBE));
        rules.add(new MimeHandlerEntry(BookOpenDispatcher.class, MimeType.GENERIC_SOURCE, MimeType.ALTERNATE_TEXT, BookSources.SOURCE_SUBSCRIBE));
        rules.add(new MimeHandlerEntry(BookOpenDispatcher.class, MimeType.GENERIC_SOURCE, MimeType.EXTRA_TEXT, BookSources.SOURCE_SUBSCRIBE));
        rules.add(new MimeHandlerEntry(LocalHtmlOpener.class, MimeType.GENERIC_SOURCE, MimeType.ADDITIONAL_TEXT, BookSources.SOURCE_SUBSCRIBE));
        // Local books are keyed by source type alone. Every type in supportedMimeTypes has one
        // entry here, and the non-text type goes to the PDF handler.
        rules.add(new MimeHandlerEntry(BookOpenDispatcher.class, MimeType.PRIMARY_TEXT, null, BookSources.SOURCE_LOCAL));
        rules.add(new MimeHandlerEntry(PdfOpenHandler.class, MimeType.PRIMARY_NON_TEXT, null, BookSources.SOURCE_LOCAL));
        rules.add(new MimeHandlerEntry(BookOpenDispatcher.class, MimeType.ALTERNATE_TEXT, null, BookSources.SOURCE_LOCAL));
        rules.add(new MimeHandlerEntry(BookOpenDispatcher.class, MimeType.EXTRA_TEXT, null, BookSources.SOURCE_LOCAL));
        rules.add(new MimeHandlerEntry(BookOpenDispatcher.class, MimeType.ADDITIONAL_TEXT, null, BookSources.SOURCE_LOCAL));

    }
}
