/*
 * Asks the page for image positions with the argument -1; the answer arrives as
 * web:sendImagesPosition. A Banner event is posted on the default EventBus on every run, even when
 * the web view is gone.
 */
package com.netease.pris.activity.view;

import de.greenrobot.event.EventBus;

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
        EventBus.getDefault().post(new Banner());
    }

}
