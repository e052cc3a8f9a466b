package com.netease.cache;

/**
 * Decides which entries a disk cache trim removes (those unused for longer than the given age)
 * and hears when the trim is done.
 */
public class CacheEvictor {

    public boolean shouldEvict(CacheEntry entry, long now, long maxAge) {
        return now - entry.lastModified() > maxAge;
    }

    /**
     * Called once a trim has finished.
     */
    public void onEvicted() {
    }
}
