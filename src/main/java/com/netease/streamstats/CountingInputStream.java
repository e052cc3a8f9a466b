/*
 * Passes reads through to a source and counts every byte returned, both per instance and in static
 * totals shared by all instances. Each positive chunk is reported to an optional per-stream
 * listener and to a class-wide listener.
 */
package com.netease.streamstats;

import java.io.IOException;
import java.io.InputStream;

public class CountingInputStream extends InputStream {
	/**
	 * Shared monitor for the static totals; the per-instance counters lock on the stream itself
	 * instead.
	 */
	private static Object[] lock = new Object[0];
    private static int pendingBytes = 0;

    private static int totalReadBytes = 0;
    private static long totalBytes = 0;
    private ByteCountListener listener;
    private static ByteCountListener globalListener;

    private int readBytes;
    private int readTotal;
    protected InputStream source;
    private long openTime;

    public CountingInputStream(InputStream in) {
        if (null == in) {
            throw new IllegalArgumentException("in is null");
        }
        source = in;
        openTime = System.currentTimeMillis();
    }
    
    public void setListener(ByteCountListener bytesCountListener) {
    	listener = bytesCountListener;
    }


    @Override
    public int read() throws IOException {
        int result = source.read();
        // A result of -1 marks end of stream and is not counted.
        if (result > -1)
            countBytes(1);
        return result;
    }

    @Override
    public int available() throws IOException {
        return source.available();
    }

    @Override
    public int read(byte[] buf) throws IOException {
        // Delegates to the three-argument read, so each byte is counted once, there.
        return read(buf, 0, buf.length);
    }

    @Override
    public int read(byte[] buf, int offset, int length) throws IOException {
        int result = source.read(buf, offset, length);
        // End of stream (-1) and empty reads (0) both fail the count > 0 check and are not
        // counted.
        countBytes(result);
        return result;
    }

    /**
     * Closes the source once and swallows IOException; nulling source makes further close calls do
     * nothing.
     */
    public void close() {
        if (null != source) {
            try {
                source.close();
                super.close();
            } catch (IOException ignored) {
            }
            source = null;
        }
    }

    private void countBytes(int count) {
        if (count > 0) {
            synchronized (this) {
                readTotal += count;
                readBytes += count;
            }
            synchronized (lock) {
                totalBytes += count;
                totalReadBytes += count;
            }
            // type 5: per-stream download, type 7: total download
            if (listener != null)
                listener.onTransfer((byte) 5, count);
            if (globalListener != null)
                globalListener.onTransfer((byte) 7, count);
        }
    }
}
