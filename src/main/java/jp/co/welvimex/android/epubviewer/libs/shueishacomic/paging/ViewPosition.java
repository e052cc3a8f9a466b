package jp.co.welvimex.android.epubviewer.libs.shueishacomic.paging;

/**
 * Where a loaded page is placed in its view.
 */
public enum ViewPosition {
    CENTER,
}
