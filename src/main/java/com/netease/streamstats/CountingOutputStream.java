/*
 * Forwards writes to a sink and counts the bytes written, both per instance and in static totals
 * shared across instances. Each positive chunk is reported to an optional per-stream listener and
 * to a class-wide listener.
 */
package com.netease.streamstats;

import java.io.IOException;
import java.io.OutputStream;

public class CountingOutputStream extends OutputStream {
    private static Object[] lock = new Object[0];
    private static int pendingBytes = 0;

    private static int totalWriteBytes = 0;
    private static long totalBytes = 0;
    private ByteCountListener listener;
    private static ByteCountListener globalListener;

    private int writeBytes;
    private int writeTotal;
    OutputStream sink;
    private long openTime;

    public CountingOutputStream(OutputStream out) {
        if (null == out) {
            throw new IllegalArgumentException("out is null");
        }
        sink = out;
        openTime = System.currentTimeMillis();
    }
    
    public void setListener(ByteCountListener bytesCountListener) {
    	listener = bytesCountListener;
    }

    /**
     * @see java.io.OutputStream#write(int)
     */
    @Override
    public void write(int oneByte) throws IOException {
        sink.write(oneByte);
        // The byte is counted only after the sink accepts it; if write throws, nothing is added.
        countBytes(1);
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        write(buffer, 0, buffer.length);
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        sink.write(buffer, offset, count);
        // Counts the requested length, since write returns nothing to check; a count of 0 is
        // skipped.
        countBytes(count);
    }

    /**
     * Closes the sink once and ignores IOException, then nulls it so repeated closes do nothing.
     */
    public void close() {
        if (null != sink) {
            try {
                sink.close();
                super.close();
            } catch (IOException ignored) {
            }
            sink = null;
        }
    }

    private void countBytes(int count) {
        if (count > 0) {
            synchronized (this) {
                writeBytes += count;
                writeTotal += count;
            }
            // The shared static lock keeps additions from separate streams from interleaving; the
            // listeners are called outside both locks.
            synchronized (lock) {
                totalBytes += count;
                totalWriteBytes += count;
            }
            // type 6: per-stream upload, type 8: total upload
            if (listener != null)
                listener.onTransfer((byte) 6, count);
            if (globalListener != null)
                globalListener.onTransfer((byte) 8, count);
        }
    }
}
