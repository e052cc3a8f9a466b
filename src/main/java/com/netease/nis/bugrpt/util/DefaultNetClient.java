/*
 * Sends one POST per call over HttpURLConnection, with connect and read timeouts both taken from
 * ConfigUtils.getTimeout. It returns the raw status code, so each caller decides what counts as
 * accepted. The connection is disconnected in finally even when writing throws.
 */
package com.netease.nis.bugrpt.util;

import com.netease.nis.bugrpt.user.AbstractNetClient;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts reports with HttpURLConnection.
 */
public class DefaultNetClient extends AbstractNetClient {

    @Override
    public int post(String url, byte[] body, String contentType) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout((int) ConfigUtils.getTimeout());
            conn.setReadTimeout((int) ConfigUtils.getTimeout());
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", contentType);
            // Fixed-length streaming sends the body without buffering it first and sets
            // Content-Length to its byte count.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            return conn.getResponseCode();
        } finally {
            conn.disconnect();
        }
    }
}
