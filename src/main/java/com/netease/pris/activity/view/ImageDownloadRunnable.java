/*
 * Runs on the fragment's handler for an image-attribute request. It creates an ImageLoadTask and
 * adds it to asyncTasks before starting it, so a later cancel command can find it by elementId.
 */
package com.netease.pris.activity.view;

class ImageDownloadRunnable implements Runnable
{
    final ArticleWebViewClient client;
    final String url;
    ImageDownloadRunnable(ArticleWebViewClient _client, String _url)
    {
        client = _client;
        url = _url;
    }

    public void run()
    {
        ImageLoadTask imageTask = new ImageLoadTask(client.contentItem);
        client.contentItem.asyncTasks.add(imageTask);
        imageTask.startLoading(url);
    }
}
