package com.netease.cache;

/**
 * Told when a disk cache's size has changed.
 */
public interface CacheSizeListener {

    void onCacheSizeChanged(CacheSizeInfo info);
}
