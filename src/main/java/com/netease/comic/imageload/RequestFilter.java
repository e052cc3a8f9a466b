package com.netease.comic.imageload;

/**
 * A simple predicate or filter interface for Requests, for use by
 * {@link RequestQueue#cancelAll(Object)}.
 */
public interface RequestFilter {
    /**
     * Return true to cancel the request. Called while currentRequests is locked.
     */
    public boolean matches(ComicImageRequest<?> request);
}
