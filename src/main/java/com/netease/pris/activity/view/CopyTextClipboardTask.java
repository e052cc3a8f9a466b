/*
 * Takes the web view's selected text, builds a search URL from it through ProtocolUrls, and opens
 * it with IntentUtils.openUrl. An empty selection or a null URL does nothing.
 */
package com.netease.pris.activity.view;

import android.text.TextUtils;

import com.netease.pris.protocol.ProtocolUrls;
import com.netease.pris.image.IntentUtils;

class CopyTextClipboardTask implements Runnable
{
    final ArticleContentFragment contentItem;

    CopyTextClipboardTask(ArticleContentFragment _content)
    {
        contentItem = _content;
    }

    public void run()
    {
    	String copytext = contentItem.webView.fetchCopyText();
        if(!TextUtils.isEmpty(copytext)){
            String url = ProtocolUrls.buildSearchUrl(copytext);
            if(url!=null){
            	IntentUtils.openUrl(contentItem.context, url);
            }
        }
    }
}
