/*
 * Filters offline download progress down to the book whose id is held in extraText, then posts the
 * value to the fragment's handler so the UI updates there. Text that lacks a second field or a
 * number is dropped silently, as are non-String statuses. It always returns 0.
 */
package com.netease.pris.activity.view;

import com.netease.pris.offline.ProcessListener;

class OfflineProgressListener implements ProcessListener
{
    final ArticleContentFragment contentItem;
    OfflineProgressListener(ArticleContentFragment _content)
    {
        contentItem = _content;
    }

    @Override
    public int onStatusChanged(int arg0, Object arg1) {
        if (arg1 != null && arg1 instanceof String)
        {
            try
            {
                // status text has the form "subscribeId|progress"
                String[] results = ((String)arg1).split("\\|");
                // For "b1|40" the progress is 40, and it is posted only when extraText equals "b1"
                // and a handler exists.
                final int process = Integer.parseInt(results[1]);
                if (results[0].equals(contentItem.extraText)
                    && contentItem.handler != null)
                {
                    contentItem.handler.post(new OfflineProgressRunnable(this, process));
                }
            }
            catch (Exception e)
            {
            }
        }
        return 0;
    }
}
