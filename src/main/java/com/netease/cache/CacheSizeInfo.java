package com.netease.cache;

/**
 * A disk cache and the number of bytes it now holds.
 */
public class CacheSizeInfo {

    public final DiskCache cache;
    public final long size;

    public CacheSizeInfo(DiskCache cache, long size) {
        this.cache = cache;
        this.size = size;
    }
}
