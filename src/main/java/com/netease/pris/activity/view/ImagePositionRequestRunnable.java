package com.netease.pris.activity.view;

import a.a.a.c;

import com.netease.pris.activity.view.model.Banner;

class ImagePositionRequestRunnable implements Runnable
{
    final ArticleWebViewClient client;

    ImagePositionRequestRunnable(ArticleWebViewClient _client)
    {
        client = _client;
    }

    public void run()
    {
        if (client.contentItem.webView != null)
        {
            client.contentItem.webView.loadUrl("javascript:pris.getImagePosition(-1)");
        }
        c.a().d(new Banner());
    }

}
