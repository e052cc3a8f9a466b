/*
 * Reads the web view's current selection and, if it is non-empty, shows a popup through the web
 * view's showSubMenu. The popup holds three items keyed by BaikeMenuClickHandler's constants, and
 * its handler carries that text. An empty or null selection shows nothing.
 */
package com.netease.pris.activity.view;

import android.text.TextUtils;

import com.netease.juvpris.R;

class BaikeMenuTask implements Runnable
{
    final ArticleContentFragment contentItem;
    BaikeMenuTask(ArticleContentFragment _content)
    {
        contentItem = _content;
    }

    public void run()
    {
        String text = contentItem.webView.fetchCopyText();
        if (!TextUtils.isEmpty(text))
        {
            QuickActionsPopup menu = new QuickActionsPopup(contentItem.context);
            menu.addItemRes(BaikeMenuClickHandler.BAIKE_MENU_WEJIBAIKE, R.string.submenu_weijibaike_text);
            menu.addItemRes(BaikeMenuClickHandler.BAIKE_MENU_BAIDUBAIKE, R.string.submenu_baidubaike_text);
            menu.addItemRes(BaikeMenuClickHandler.BAIKE_MENU_TRANSFORM, R.string.article_menu_forward_text);
            menu.setListener(new BaikeMenuClickHandler(this, text));
            contentItem.webView.showSubMenu(menu);
        }
    }
}
