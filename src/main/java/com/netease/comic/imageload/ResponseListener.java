package com.netease.comic.imageload;

/**
 * Callback interface for delivering parsed responses.
 */
public interface ResponseListener<T> {
    /** Called when a response is received. */
    public void onResponse(T response);
}
