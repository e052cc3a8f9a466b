package com.netease.http.multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * One part of a multipart/form-data body: its headers and its content.
 */
public abstract class ContentPart {

    static final String CRLF = "\r\n";

    private final String name;

    protected ContentPart(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The part's headers, each line ending with CRLF, without the blank line that ends them.
     */
    protected abstract String headers();

    protected abstract void writeContent(OutputStream out) throws IOException;

    /**
     * The content length, or -1 when it is not known in advance.
     */
    protected abstract long contentLength();

    protected boolean isRepeatable() {
        return true;
    }

    final void write(OutputStream out, byte[] boundary) throws IOException {
        out.write(ascii("--"));
        out.write(boundary);
        out.write(ascii(CRLF));
        out.write(utf8(headers()));
        out.write(ascii(CRLF));
        writeContent(out);
        out.write(ascii(CRLF));
    }

    final long length(byte[] boundary) {
        long content = contentLength();
        if (content < 0) {
            return -1;
        }
        return 2 + boundary.length + 2 + utf8(headers()).length + 2 + content + 2;
    }

    static byte[] ascii(String s) {
        try {
            return s.getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            return s.getBytes();
        }
    }

    static byte[] utf8(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s.getBytes();
        }
    }
}
