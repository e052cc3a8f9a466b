package com.netease.nis.bugrpt.user;

import java.io.IOException;

/**
 * How crash reports reach the server.
 */
public abstract class AbstractNetClient {

    /**
     * Posts body to url and returns the HTTP status.
     */
    public abstract int post(String url, byte[] body, String contentType) throws IOException;
}
