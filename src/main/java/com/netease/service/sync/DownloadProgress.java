/*
 * Mutable holder of per-download progress values tied to the task that owns them; only owner and
 * progress are set here, the rest start at zero.
 */
package com.netease.service.sync;

import com.netease.service.download.DownloadTask;

class DownloadProgress
{
    final DownloadTask owner;

    public int state;

    public int retries;

    public int index;

    /**
     * 下载进度百分比
     */
    public float progress;

    public long startTime, endTime;

    public long size;

    DownloadProgress(DownloadTask owner)
    {
        this.owner = owner;
        progress = 0f;
    }
}
