/*
 * Streams a fixed number of bytes from one InputStream as a one-shot HTTP entity, passing the
 * caller's listener to a counting wrapper around the output. The first writeTo consumes and closes
 * the stream, so the entity reports itself as non-repeatable and streaming.
 */
package com.netease.http.multipart;

import com.netease.streamstats.ByteCountListener;
import com.netease.streamstats.CountingOutputStream;

import org.apache.http.entity.AbstractHttpEntity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A raw request body of count bytes read from a stream; the bytes written are reported to the
 * listener.
 */
public class StreamPart extends AbstractHttpEntity {

    private final InputStream in;
    private final long count;
    /**
     * Not final, so it can be set after construction, but only a listener set before writeTo
     * reaches the counting stream.
     */
    private ByteCountListener listener;

    public StreamPart(InputStream in, long count) {
        this.in = in;
        this.count = count;
        setContentType("application/octet-stream");
    }

    public void setListener(ByteCountListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isRepeatable() {
        return false;
    }

    @Override
    public long getContentLength() {
        return count;
    }

    @Override
    public InputStream getContent() {
        return in;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        CountingOutputStream cos = new CountingOutputStream(out);
        cos.setListener(listener);
        byte[] buf = new byte[4096];
        long remaining = count;
        try {
            while (remaining > 0) {
                // Each read is capped at the bytes still owed: for count 10000 the reads ask for
                // 4096, 4096, then 1808, so nothing past count is taken from the stream.
                int n = in.read(buf, 0, (int) Math.min(buf.length, remaining));
                // If the stream ends, the copy stops even when fewer than count bytes were sent.
                if (n < 0) {
                    break;
                }
                cos.write(buf, 0, n);
                remaining -= n;
            }
            out.flush();
        } finally {
            // The source is closed whether the copy succeeds or fails.
            in.close();
        }
    }

    @Override
    public boolean isStreaming() {
        return true;
    }
}
