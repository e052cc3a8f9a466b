/*
 * Runs 30 ms after the page reports image positions while pendingFlag is set. If imageItems holds
 * entries, it registers a batch task in imageLoaders, starts it with false and scrolls to image 0;
 * otherwise it does nothing.
 */
package com.netease.pris.activity.view;

class ImageLoadRunnable implements Runnable
{
    final ArticleWebViewClient client;
    ImageLoadRunnable(ArticleWebViewClient _client)
    {
        client = _client;
    }

    public void run()
    {
        if (client.contentItem.imageItems != null
                && client.contentItem.imageItems.size() > 0)
        {
            ImageBatchTask loader = new ImageBatchTask(client.contentItem, client.contentItem.imageItems);
            client.contentItem.imageLoaders.add(loader);
            loader.start(false);
            client.contentItem.scrollToImage(0);
        }
    }
}
