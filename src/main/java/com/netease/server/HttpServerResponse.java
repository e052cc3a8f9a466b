package com.netease.server;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

/**
 * One HTTP response of an HttpServer: status line text, MIME type, body and extra headers.
 */
public class HttpServerResponse {

    public final String status;
    public final String mimeType;
    public final InputStream data;
    public final Properties header = new Properties();

    public HttpServerResponse(HttpServer server, String status, String mimeType, InputStream data) {
        this.status = status;
        this.mimeType = mimeType;
        this.data = data;
    }

    public HttpServerResponse(HttpServer server, String status, String mimeType, String text) {
        this(server, status, mimeType, toStream(text));
    }

    private static InputStream toStream(String text) {
        try {
            return new ByteArrayInputStream((text != null ? text : "").getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return new ByteArrayInputStream(new byte[0]);
        }
    }

    public void addHeader(String name, String value) {
        header.put(name, value);
    }
}
