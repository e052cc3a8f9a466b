/*
 * Builds the same five-item selection popup as CopyMenuBuilder, but keyed by and answered through
 * CopyMenuAltClickHandler. Both handlers map ids 1 to 5 to the same fragment methods, so the two
 * menus behave alike.
 */
package com.netease.pris.activity.view;

import com.netease.juvpris.R;
import com.netease.pris.activity.view.WebViews.WebViewAdapter;

class CopyMenuBuilderAlt implements WebViewAdapter.OnCreateSelectMenu
{
    final ArticleContentFragment contentItem;
    CopyMenuBuilderAlt(ArticleContentFragment _content)
    {
        contentItem = _content;
    }

    @Override
    public void onCreateMenu(QuickActionsPopup _menu)
    {
        _menu.addItemRes(CopyMenuAltClickHandler.COPY_MENU_COPY, R.string.article_menu_copy_text);
        _menu.addItemRes(CopyMenuAltClickHandler.COPY_MENU_SEARCH, R.string.article_menu_search_text);
        _menu.addItemRes(CopyMenuAltClickHandler.COPY_MENU_TRANSLATE, R.string.article_menu_translate_text);
        _menu.addItemRes(CopyMenuAltClickHandler.COPY_MENU_DICTIONARY, R.string.book_submenu_dictionary);
        _menu.addItemRes(CopyMenuAltClickHandler.COPY_MENU_MORE, R.string.book_submenu_more);
        // The handler keeps this builder to reach contentItem.
        _menu.setListener(new CopyMenuAltClickHandler(this));
    }
}
