package jp.co.welvimex.android.epubviewer.libs.shueishacomic.parser;

import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.page.Page;

/**
 * Reads one page's description from the text of a content document.
 */
public interface IParser {
    Page parseString(String str);
}
