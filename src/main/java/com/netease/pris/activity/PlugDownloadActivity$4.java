/*
 * Callback of the cancel-download dialog. continueDownload is the flag from
 * showCancelDownloadDialog: true when called from leave, false when the download button is tapped
 * during a download. On id -1 it cancels and drops the task; when leaving, it also removes an
 * unsubscribed pdf entry and finishes the page. On id -2 it only resumes the task that was paused
 * when the dialog opened.
 */
package com.netease.pris.activity;

import com.netease.pris.activity.dialog.MessageDialogListener;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.service.task.ServiceFacade;

class PlugDownloadActivity$4 implements MessageDialogListener
{
    final PlugDownloadActivity outerActivity;
    
    final boolean continueDownload;
    
    PlugDownloadActivity$4(PlugDownloadActivity activity, boolean continueDownload2)
    {
        outerActivity = activity;
        continueDownload = continueDownload2;
    }
    
    @Override
    public void onResult(int id, int requestCode, boolean success)
    {
        if (id == -1)
        {
            if (outerActivity.downloadTask != null)
            {
                // notifyResume follows the cancel to release the pause taken in showCancelDownloadDialog.
                // Clearing downloadTask lets a new tap start a fresh task, and updateView restores
                // the buttons.
                outerActivity.downloadTask.cancelDownload();
                outerActivity.downloadTask.notifyResume();
                if (continueDownload)
                {
                    // The task is marked cancelled only on the leaving path; a cancel from the
                    // download button leaves it unmarked.
                    outerActivity.downloadTask.markCancelled();
                }
                outerActivity.downloadTask = null;
                outerActivity.updateView();
            }
            
            // Runs even when downloadTask was already null, so leaving still closes the page.
            if (continueDownload)
            {
                // An unsubscribed pdf subscribe is deleted from the local database here whatever
                // forceLevel is, unlike leave, which does this only when forceLevel is -1.
                if (outerActivity.subscribe != null && !outerActivity.subscribe.isSubscribed()
                        && outerActivity.plugName.equals("pdf"))
                {
                    SubscribeDbManager.deleteSubscribe(outerActivity, ServiceFacade.getInstance().getUserName(),
                            outerActivity.subscribe);
                }
                outerActivity.finish();
            }
        }
        else if (id == -2)
        {
            // The task is kept and resumed, so the download carries on from where the pause
            // stopped it.
            if (outerActivity.downloadTask != null)
            {
                outerActivity.downloadTask.notifyResume();
            }
        }
    }
}
