/*
 * Runs on the fragment's handler about 100 ms after ArticleWebViewClient answers an ad-content
 * query. It passes the URL-encoded JSON status list to the page's pris.updateAdcontent script, and
 * does nothing once the web view is gone.
 */
package com.netease.pris.activity.view;

import com.netease.util.UrlEncoder;

class AdContentUpdateRunnable implements Runnable
{
    final ArticleWebViewClient client;
    final String adContent;
    AdContentUpdateRunnable(ArticleWebViewClient _client, String _adContent)
    {
        client = _client;
        adContent = _adContent;
    }

    public void run()
    {
        if (client.contentItem.webView != null)
        {
            client.contentItem.webView.loadUrl("javascript:pris.updateAdcontent("
                + UrlEncoder.encode(adContent) + ")");
        }
    }
}
