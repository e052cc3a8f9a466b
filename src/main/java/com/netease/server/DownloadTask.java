/*
 * Tracks one file transfer: its path, display name, size, bytes read so far, and finished, failed
 * and paused flags. ProgressStream calls addProgress as bytes arrive, which forwards throttled
 * progress callbacks to the owning FileServer's listener, and FileServer marks the task finished
 * or failed when the transfer ends. FileServer also builds throwaway instances as listing records
 * whose size field holds a file's last-modified time, and compareTo orders tasks largest size
 * first.
 */
package com.netease.server;

import com.netease.pris.atom.data.Subscribe;

import java.io.File;

/**
 * 下载任务，记录文件路径、大小及下载进度
 * 
 */
public class DownloadTask implements Comparable<DownloadTask> {

    @Override
    public int compareTo(DownloadTask another) {
        // Descending by size; in FileServer's file listing the size holds lastModified, so the
        // newest files come first.
        return compareBySize(another);
    }

    /**
     * 当前的pause状态
     * 
     * @return true表示当前为pause状态
     */
    public boolean getPaused() {
        return paused;
    }

    /**
     * 设置当前的pause状态
     * 
     * @param bPaused true设置为pause状态,false取消pause状态
     */
    public void setPaused(boolean bPaused) {
        this.paused = bPaused;
    }

    /**
     * Its listener field is read on each progress update; a null listener means no callbacks are
     * sent.
     */
    final FileServer owner;
    String path;
    String name;
    long size;
    boolean finished;
    boolean paused;
    boolean failed;
    long bytesRead;
    Subscribe sub;
    /**
     * Together with lastProgress, holds the bytesRead and progress at the last notification; zero
     * means no notification has been sent yet.
     */
    long lastReported;
    float lastProgress;

    public DownloadTask(FileServer owner, String path, long size) {
        this.owner = owner;
        this.path = path;
        this.size = size;
        // Display name is the last path segment, e.g. "/sdcard/b.epub" gives "b.epub".
        this.name = new File(path).getName();
    }

    public DownloadTask(FileServer owner, String path, long size, String name) {
        this.owner = owner;
        this.path = path;
        this.size = size;
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public void setSubscribe(Subscribe sub) {
        this.sub = sub;
    }

    public Subscribe getSubscribe() {
        return sub;
    }

    public long getSize() {
        return size;
    }

    public void addProgress(int n) {
        bytesRead += n;
        // Read once into a local so the null check and the callback use the same reference even if
        // the owner clears its listener meanwhile.
        DownloadTaskListener l = owner.listener;
        if (l != null) {
            float progress = getProgress();
            // 首次、每下载500K或进度值增长3.0时通知一次
            if (lastReported == 0 || bytesRead >= lastReported + 500 * 1024
                    || progress >= lastProgress + 3.0f) {
                // With 100 KB reads: the first read notifies (lastReported was 0), then the next
                // notification needs bytesRead >= 102400 + 512000 = 614400, which is the sixth
                // read.
                lastReported = bytesRead;
                lastProgress = progress;
                l.onTaskProgress(this);
            }
        }
    }

    public float getProgress() {
        if (!finished) {
            // Ratio of bytes read to declared size; with a size of zero, float division yields NaN
            // or Infinity rather than throwing.
            return (1.0f * bytesRead / size);
        }
        return 1.0f;
    }

    public void markFinished() {
        finished = true;
    }

    public void markFailed() {
        failed = true;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isFailed() {
        return failed;
    }

    /**
     * Returns 1 when this task is smaller, so sorting sizes 5 and 9 gives [9, 5].
     */
    public int compareBySize(DownloadTask another) {
        if (this.size < another.size) {
            return 1;
        }
        if (this.size > another.size) {
            return -1;
        }
        return 0;
    }

}
