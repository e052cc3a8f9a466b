/*
 * Restricts an input stream to a byte range: the constructor skips to the start, available() never
 * reports more than what is left before start + length, and reset() returns to the range start by
 * skipping again.
 */
package com.netease.pris.book.core.util;

import java.io.IOException;
import java.io.InputStream;

public class RangeInputStream extends CountingInputStream {
    
    private final int  offset;
    private final int  length;
    
    public RangeInputStream(InputStream inputStream, int start, int length) throws IOException {
        super(inputStream);
        skip(start);
        
        this.offset = start;
        this.length = length;
    }

    @Override
    public int available() throws IOException {
        return Math.min(super.available(),
                Math.max(offset + length - super.getPosition(), 0));
    }

    @Override
    public void reset() throws IOException {
        super.reset();
        skip(offset);
    }
}
