package com.netease.comic.imageload;

/**
 * Delivers responses and errors.
 */
public interface Delivery {
    /**
     * Delivers a parsed response for the given request.
     */
    public void postResponse(Request2<?> request, Response2<?> response);

    /**
     * Posts an error for the given request.
     */
    public void postError(Request2<?> request, LoadError error);

}
