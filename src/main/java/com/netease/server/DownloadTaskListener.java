package com.netease.server;

/**
 * Told about files being uploaded to the FileServer.
 */
public interface DownloadTaskListener {

    void onTaskStarted(DownloadTask task);

    void onTaskProgress(DownloadTask task);

    void onTaskFinished(DownloadTask task);

    void onTaskFailed(DownloadTask task);

    void onTaskRemoved(DownloadTask task);
}
