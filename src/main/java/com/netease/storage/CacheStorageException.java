package com.netease.storage;

/**
 * Thrown when no storage can hold a cache entry; noExternal tells that external storage was
 * required but is missing.
 */
public class CacheStorageException extends Exception {

    private final boolean noExternal;

    public CacheStorageException(boolean noExternal) {
        super(noExternal ? "external storage not available" : "cache storage not available");
        this.noExternal = noExternal;
    }

    public boolean isNoExternal() {
        return noExternal;
    }
}
