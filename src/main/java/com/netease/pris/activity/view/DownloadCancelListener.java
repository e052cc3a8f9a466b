/*
 * Cancel button of the download dialog: dismisses the dialog, then cancels the task cached for the
 * book id in extraText. That id was stored when ArticleWebViewClient handled the download click.
 */
package com.netease.pris.activity.view;

import android.content.DialogInterface;

import com.netease.pris.PrisTaskManager;

class DownloadCancelListener implements DialogInterface.OnClickListener
{
    final ArticleContentFragment contentItem;
    DownloadCancelListener(ArticleContentFragment _content)
    {
        contentItem = _content;
    }

    public void onClick(DialogInterface _dct, int which)
    {
        _dct.dismiss();
        String subId = contentItem.extraText;
        int request = PrisTaskManager.getInstance().getCachedTaskId(subId);
        PrisTaskManager.getInstance().cancelTask(request);
    }
}
