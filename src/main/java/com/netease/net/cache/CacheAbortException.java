package com.netease.net.cache;

/**
 * Thrown to stop caching a response, e.g. when the storage is nearly full.
 */
public class CacheAbortException extends Exception {

    public CacheAbortException() {
        super("cache aborted");
    }
}
