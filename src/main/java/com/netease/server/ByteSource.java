package com.netease.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * A request body read in pieces: reads end at a set byte limit or just before a set boundary
 * (which is consumed), so each part of a multipart body can be read as its own stream.
 */
public class ByteSource extends InputStream {

    private final PushbackInputStream in;
    private byte[] boundary;
    private boolean boundaryHit;
    private long limit = -1;

    public ByteSource(InputStream source) {
        this.in = new PushbackInputStream(source, 512);
    }

    /**
     * Reads stop before the next occurrence of b; null reads to the limit.
     */
    public void setBoundary(byte[] b) {
        this.boundary = b;
        this.boundaryHit = false;
    }

    /**
     * At most n more bytes are read from the source; -1 for no limit.
     */
    public void setLimit(long n) {
        this.limit = n;
    }

    public long getLimit() {
        return limit;
    }

    private int rawRead() throws IOException {
        if (limit == 0) {
            return -1;
        }
        int b = in.read();
        if (b >= 0 && limit > 0) {
            limit--;
        }
        return b;
    }

    private void unread(byte[] buf, int off, int len) throws IOException {
        if (len > 0) {
            in.unread(buf, off, len);
            if (limit >= 0) {
                limit += len;
            }
        }
    }

    @Override
    public int read() throws IOException {
        if (boundaryHit) {
            return -1;
        }
        int b = rawRead();
        if (b < 0 || boundary == null || b != (boundary[0] & 0xff)) {
            return b;
        }
        byte[] ahead = new byte[boundary.length];
        ahead[0] = (byte) b;
        int n = 1;
        while (n < boundary.length) {
            int c = rawRead();
            if (c < 0) {
                break;
            }
            ahead[n++] = (byte) c;
            if (c != (boundary[n - 1] & 0xff)) {
                break;
            }
        }
        if (n == boundary.length && ahead[n - 1] == boundary[n - 1]) {
            boundaryHit = true;
            return -1;
        }
        unread(ahead, 1, n - 1);
        return b;
    }

    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] buf, int offset, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        int count = 0;
        while (count < len) {
            int c = read();
            if (c < 0) {
                break;
            }
            buf[offset + count++] = (byte) c;
            if (boundary == null && in.available() == 0) {
                break;
            }
        }
        return count == 0 ? -1 : count;
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
