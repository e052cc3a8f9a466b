package jp.co.welvimex.android.epubviewer.libs.shueishacomic.model;

import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.EpubFile;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.PageDirection;

/**
 * An opened EPUB and its reading direction.
 */
public class Book {
    protected EpubFile mEpub;

    public Book(final EpubFile epub) {
        mEpub = epub;
    }

    public EpubFile getEpub() {
        return mEpub;
    }

    /**
     * True when the spine declares page-progression-direction="rtl".
     */
    public boolean isRTL() {
        return mEpub.getPageDirection() == PageDirection.RTL;
    }
}
