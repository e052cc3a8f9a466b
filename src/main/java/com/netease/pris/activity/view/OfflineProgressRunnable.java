/*
 * Runs on the fragment's handler and passes one progress value from OfflineProgressListener to
 * updateDownloadProgress.
 */
package com.netease.pris.activity.view;

class OfflineProgressRunnable implements Runnable
{
    final OfflineProgressListener listener;
    final int position;
    OfflineProgressRunnable(OfflineProgressListener _listener, int _position)
    {
        listener = _listener;
        position = _position;
    }

    public void run()
    {
        listener.contentItem.updateDownloadProgress(position);
    }
}
