/*
 * Turns web view scroll changes into boolean events and lazy image loads. A move up by more than 5
 * px posts true, and any move down posts false; for example, y 100 after 110 gives -10 and posts
 * true, while moves up of 1 to 5 px post nothing. While pendingFlag is set, images visible at y
 * are loaded.
 */
package com.netease.pris.activity.view;

import com.netease.pris.activity.view.WebViews.WebViewAdapter;

class ScrollChangedListener implements WebViewAdapter.OnScrollChangedCallback
{
    final ArticleContentFragment contentItem;
    ScrollChangedListener(ArticleContentFragment _content)
    {
        contentItem = _content;
    }

    public void onScrollChanged(int x, int y, int oldx, int oldy)
    {
        if (y - oldy < -5)
        {
            contentItem.postBooleanEvent(true);
        }
        else if(y - oldy > 0)
        {
            contentItem.postBooleanEvent(false);
        }
        if(contentItem.pendingFlag)
        {
            contentItem.loadVisibleImages(y);
        }
    }
}
