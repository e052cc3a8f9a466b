/*
 * Download states that BookActionMenu stores on its shared download entry.
 */
package com.netease.pris.book.manager;

public enum DownloadState {
    NEED_DOWNLOAD,
    DOWNLOADING,
    STOP_DOWNLOAD,
    FINISH_DOWNLOAD;

}
