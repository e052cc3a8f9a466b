/*
 * Contract for one HTTP exchange: execute sends it, then callers read status, content type, length
 * and content, may cache the response, and close.
 */
package com.netease.http;

import com.netease.framework.http.RequestException;

import java.io.IOException;

public interface HttpSession
{

    void setMode(int kind);

    boolean isClosed();

    int execute() throws IOException, RequestException, Exception;

    void cacheResponse();

    int getStatusCode();

    void close() throws IOException;

    String getContentType();

    long getContentLength();

    boolean hasStatus();

    public Object getContent() throws IOException;

}
