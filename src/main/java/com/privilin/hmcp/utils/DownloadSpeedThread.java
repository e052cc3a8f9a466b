/*
 * A worker thread that drains one URLConnection's stream into a scratch buffer, counting bytes
 * until the stream ends or a stop is requested, and then increments the shared ThreadSafeCounter.
 * The coordinating thread polls getTotalBytes while it runs and calls requestStop when its time is
 * up. If the stream cannot be opened, the thread returns without incrementing the counter.
 */
package com.privilin.hmcp.utils;

import java.io.InputStream;
import java.net.URLConnection;

public class DownloadSpeedThread extends Thread {
    private URLConnection connection;
    private byte[] buffer;
    private ThreadSafeCounter callback;
    private long elapsedMillis;
    private long totalBytes;
    /**
     * volatile so that a stop requested by the coordinating thread is seen by this thread's read
     * loop.
     */
    private volatile boolean stopRequested = false;

    public DownloadSpeedThread(URLConnection connection, ThreadSafeCounter callback) {
        this.connection = connection;
        this.callback = callback;
        elapsedMillis = 0;
        totalBytes = 0;
        buffer = new byte[1024];
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void requestStop() {
        stopRequested = true;
    }

    @Override
    public void run() {
        InputStream inputStream = null;
        try {
            try {
                try {
                    inputStream = connection.getInputStream();
                } catch (Exception e) {
                    HmcpLogUtil.error("ClientThread", e);
                    StatsReporter.recordEncodedUrl("ClientThread::getInputStream::" + e.toString());
                    return;
                }
                int bytesRead;
                long startTimeMillis = System.currentTimeMillis();
                // The bytes of the chunk read just before the stop is noticed are still counted.
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    totalBytes += bytesRead;
                    if (stopRequested) {
                        break;
                    }
                }
                long endTimeMillis = System.currentTimeMillis();
                elapsedMillis += endTimeMillis - startTimeMillis;
                HmcpLogUtil.info("ClientThread", "speed: use " + elapsedMillis + "ms to download: " + totalBytes);

                // Signal the callback
                callback.increment();
            } catch (Exception es) {
                StatsReporter.recordEncodedUrl("ClientThread::read::" + es.toString());
                es.printStackTrace();
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {

                }
            }
        }
    }
}
