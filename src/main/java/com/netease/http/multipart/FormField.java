/*
 * Writes one text field of a multipart/form-data body. The value is encoded to bytes once, in the
 * constructor, and those bytes are the content and its length.
 */
package com.netease.http.multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * A text field of a form, sent in the given charset (US-ASCII when none is given).
 */
public class FormField extends ContentPart {

    private final byte[] content;
    private final String charset;

    public FormField(String name, String value) {
        this(name, value, null);
    }

    public FormField(String name, String value, String charset) {
        super(name);
        // The charset chosen here is also the one named in the part's header.
        this.charset = charset != null ? charset : "US-ASCII";
        byte[] bytes;
        try {
            // A null value is sent as an empty field.
            bytes = (value != null ? value : "").getBytes(this.charset);
        } catch (UnsupportedEncodingException e) {
            bytes = (value != null ? value : "").getBytes();
        }
        this.content = bytes;
    }

    @Override
    protected String headers() {
        return "Content-Disposition: form-data; name=\"" + getName() + "\"" + CRLF
                + "Content-Type: text/plain; charset=" + charset + CRLF
                + "Content-Transfer-Encoding: 8bit" + CRLF;
    }

    @Override
    protected void writeContent(OutputStream out) throws IOException {
        out.write(content);
    }

    @Override
    protected long contentLength() {
        // Counts bytes, not characters: "é" in UTF-8 counts as 2.
        return content.length;
    }
}
