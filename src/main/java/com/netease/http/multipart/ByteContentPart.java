/*
 * Serves file content held in a byte array, giving its name, its exact length and a new stream
 * over it on each request.
 */
package com.netease.http.multipart;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * File content held in memory.
 */
public class ByteContentPart implements PartSource {

    private final String fileName;
    private final byte[] bytes;

    public ByteContentPart(String fileName, byte[] bytes) {
        this.fileName = fileName;
        // Null content becomes an empty array, so the length is 0 and the stream ends at once.
        this.bytes = bytes != null ? bytes : new byte[0];
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public long getLength() {
        return bytes.length;
    }

    @Override
    public InputStream createInputStream() {
        // A new stream on each call lets the body be written more than once.
        return new ByteArrayInputStream(bytes);
    }
}
