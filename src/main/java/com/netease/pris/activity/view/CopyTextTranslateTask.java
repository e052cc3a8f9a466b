/*
 * Takes the web view's selected text, builds a dictionary URL from it through ProtocolUrls, and
 * opens it in BrowserActivity with arguments 100 and 21. An empty selection or an empty link does
 * nothing.
 */
package com.netease.pris.activity.view;

import android.text.TextUtils;

import com.netease.pris.activity.BrowserActivity;
import com.netease.pris.protocol.ProtocolUrls;

class CopyTextTranslateTask implements Runnable
{
    final ArticleContentFragment contentItem;
    CopyTextTranslateTask(ArticleContentFragment _content)
    {
        contentItem = _content;
    }

    public void run()
    {
        String text = contentItem.webView.fetchCopyText();
        if (!TextUtils.isEmpty(text))
        {
            String link = ProtocolUrls.buildYoudaoDictUrl(contentItem.context, text);
            if (!TextUtils.isEmpty(link))
            {
                BrowserActivity.startForUrl(contentItem.context, link, 100, 21);
            }
        }
    }
}
