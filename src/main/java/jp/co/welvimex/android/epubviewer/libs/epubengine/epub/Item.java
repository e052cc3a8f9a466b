package jp.co.welvimex.android.epubviewer.libs.epubengine.epub;

/**
 * One content document of the spine: its path and its place in a spread.
 */
public class Item {
    private final String mId;
    private final String mHref;
    private final PageSpread mPageSpread;

    Item(String id, String href, PageSpread pageSpread) {
        mId = id;
        mHref = href;
        mPageSpread = pageSpread;
    }

    /**
     * The document's path inside the EPUB, e.g. "OEBPS/xhtml/p-001.xhtml".
     */
    public String getHref() {
        return mHref;
    }

    public PageSpread getPageSpread() {
        return mPageSpread;
    }

    @Override
    public String toString() {
        return "Item[" + mId + " " + mHref + " " + mPageSpread + "]";
    }
}
