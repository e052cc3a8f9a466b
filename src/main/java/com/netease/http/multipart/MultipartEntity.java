/*
 * Builds a multipart/form-data request body from a list of parts separated by a random boundary.
 * The constructor picks the boundary and the Content-Type header; writeTo writes each non-null
 * part in order and then the closing delimiter. getContentLength adds up each part's length with
 * the same framing that writeTo writes, or gives -1 if any part's length is unknown.
 */
package com.netease.http.multipart;

import org.apache.http.entity.AbstractHttpEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

/**
 * A multipart/form-data request body made of the given parts.
 */
public class MultipartEntity extends AbstractHttpEntity {

    private static final char[] BOUNDARY_CHARS =
            "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private final ContentPart[] parts;
    private final byte[] boundary;

    public MultipartEntity(ContentPart[] parts) {
        this.parts = parts != null ? parts : new ContentPart[0];
        Random rand = new Random();
        StringBuilder sb = new StringBuilder();
        // From 30 to 40 characters, inclusive, each drawn from the 64 listed.
        int len = rand.nextInt(11) + 30;
        for (int i = 0; i < len; i++) {
            sb.append(BOUNDARY_CHARS[rand.nextInt(BOUNDARY_CHARS.length)]);
        }
        this.boundary = ContentPart.ascii(sb.toString());
        // The header names the same boundary string whose bytes frame the parts.
        setContentType("multipart/form-data; boundary=" + sb);
    }

    @Override
    public boolean isRepeatable() {
        for (ContentPart part : parts) {
            if (part != null && !part.isRepeatable()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public long getContentLength() {
        long total = 0;
        for (ContentPart part : parts) {
            if (part == null) {
                continue;
            }
            long l = part.length(boundary);
            if (l < 0) {
                return -1;
            }
            total += l;
        }
        // Adds the closing delimiter "--" + boundary + "--" + CRLF; with a 30-byte boundary that
        // is 36 bytes.
        return total + 2 + boundary.length + 2 + 2;
    }

    @Override
    public InputStream getContent() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        writeTo(bos);
        // The whole body is rebuilt in memory on each call.
        return new ByteArrayInputStream(bos.toByteArray());
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        for (ContentPart part : parts) {
            if (part != null) {
                part.write(out, boundary);
            }
        }
        out.write(ContentPart.ascii("--"));
        out.write(boundary);
        out.write(ContentPart.ascii("--" + ContentPart.CRLF));
        out.flush();
    }

    @Override
    public boolean isStreaming() {
        // Reported as not streaming because getContent builds a new in-memory copy on each call.
        return false;
    }
}
