/*
 * Takes the web view's selected text, builds a translation URL from it through ProtocolUrls, and
 * opens that URL in BrowserActivity with arguments 100 and 20. An empty selection, or an empty
 * URL, does nothing.
 */
package com.netease.pris.activity.view;

import android.text.TextUtils;

import com.netease.pris.activity.BrowserActivity;
import com.netease.pris.protocol.ProtocolUrls;

class CopyTextBrowserTask implements Runnable
{
    final ArticleContentFragment contentItem;

    CopyTextBrowserTask(ArticleContentFragment _content)
    {
        contentItem = _content;
    }

    public void run()
    {
    	String copytext = contentItem.webView.fetchCopyText();
        if(!TextUtils.isEmpty(copytext)){
            String url = ProtocolUrls.buildYoudaoTranslateUrl(contentItem.context, copytext);
            if(!TextUtils.isEmpty(url)){
                BrowserActivity.startForUrl(contentItem.context, url, 100, 20);
            }
        }
    }
}
