/*
 * Wraps a ByteSource, passing boundary and limit calls straight to it, and reports each positive
 * read count to its DownloadTask through addProgress. close() sets a flag so every later read
 * throws IOException("close"); this is how FileServer's /out endpoints and stop() abort an upload
 * mid-transfer.
 */
package com.netease.server;

import java.io.IOException;

/**
 * 记录处理进度的字节流
 * 
 */
public class ProgressStream extends ByteSource {

    ByteSource source;
    DownloadTask task;
    boolean closed;

    /**
     * 根据网络数据流和需要传递进度信息的DownloadTask构造一个流
     * 
     * @param source 网络数据流
     * @param task 任务
     */
    public ProgressStream(ByteSource source, DownloadTask task) {
        super(source);
        this.source = source;
        this.task = task;
        closed = false;
    }

    @Override
    public void setBoundary(byte[] b) {
        source.setBoundary(b);
    }

    @Override
    public void setLimit(long n) {
        source.setLimit(n);
    }

    @Override
    public long getLimit() {
        return source.getLimit();
    }

    @Override
    public int read(byte[] b) throws IOException {
        // Routed through the three-argument read so the closed check and progress counting apply.
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] buf, int offset, int len) throws IOException {
        checkNotClosed();
        int result = source.read(buf, offset, len);
        // End of stream (-1) and zero-length reads add no progress.
        if (result > 0) {
            task.addProgress(result);
        }
        return result;
    }

    @Override
    public void close() throws IOException {
        // The flag is set before super.close, so reads fail even if that call throws.
        closed = true;
        super.close();
    }

    /**
     * 流已关闭时抛出异常
     * 
     * @throws IOException
     */
    public void checkNotClosed() throws IOException {
        if (closed) {
            throw new IOException("close");
        }
    }

}
