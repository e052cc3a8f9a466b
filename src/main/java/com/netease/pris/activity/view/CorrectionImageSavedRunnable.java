/*
 * Runs on the fragment's handler after CorrectionImageSaver finishes, and always dismisses the
 * saver's dialog. When an article is loaded, it sends a news report with the saved image path
 * (null if saving failed), the saver's path, a source id and the article id.
 */
package com.netease.pris.activity.view;

import com.netease.service.task.ServiceFacade;

class CorrectionImageSavedRunnable implements Runnable
{
    final CorrectionImageSaver saver;
    final String path;

    CorrectionImageSavedRunnable(CorrectionImageSaver _saver, String _path)
    {
        saver = _saver;
        path = _path;
    }

    public void run()
    {
        saver.dialog.dismiss();
        if(saver.contentItem.article!=null)
        {
            String sourceId = saver.contentItem.article.getSubId();
            // The article's sub id is preferred; the subscribe's id is used only when the article
            // has none.
            if (sourceId == null && saver.contentItem.subscribe != null)
            {
                sourceId = saver.contentItem.subscribe.getId();
            }
            ServiceFacade.getInstance().sendNewsReportRequest(path, saver.path, sourceId, saver.contentItem.article.getId(), null);

        }
    }
}
