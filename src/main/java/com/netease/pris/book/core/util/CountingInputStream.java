/*
 * Wraps a stream and keeps a running count of the bytes read or skipped through it, so getPosition
 * gives the current byte offset; mark and reset move that count together with the wrapped stream.
 */
package com.netease.pris.book.core.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that counts the bytes read or skipped through it. reset goes back to the marked
 * position, or to the start when none was marked and the stream supports it.
 */
public class CountingInputStream extends InputStream {
    private final InputStream in;
    private int position;
    private int markPosition;

    public CountingInputStream(InputStream in) {
        this.in = in;
        if (in.markSupported()) {
            // Marking at once, with the widest limit, lets a reset with no earlier mark return to
            // the start, where markPosition is still 0.
            in.mark(Integer.MAX_VALUE);
        }
    }

    public int getPosition() {
        return position;
    }

    @Override
    public int read() throws IOException {
        int b = in.read();
        // End of stream (-1) consumes nothing, so the count stays as it is.
        if (b != -1) {
            ++position;
        }
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int n = in.read(buffer, offset, length);
        if (n > 0) {
            position += n;
        }
        return n;
    }

    @Override
    public long skip(long count) throws IOException {
        long n = in.skip(count);
        if (n > 0) {
            // The skipped count is narrowed to int like position itself; for example, skipping 100
            // bytes at offset 20 gives position 120.
            position += (int) n;
        }
        return n;
    }

    @Override
    public int available() throws IOException {
        return in.available();
    }

    @Override
    public boolean markSupported() {
        return in.markSupported();
    }

    @Override
    public synchronized void mark(int readLimit) {
        in.mark(readLimit);
        markPosition = position;
    }

    @Override
    public synchronized void reset() throws IOException {
        in.reset();
        // The count returns to the offset saved by mark, or to 0 when mark was never called.
        position = markPosition;
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
