package com.netease.net.cache;

import com.netease.cache.CacheEntry;

/**
 * The stored metadata of one cached response: its file entry, the HTTP validators and freshness,
 * encoding, size, its database row id and whether it lives in the offline cache.
 */
public class CacheRecord {

    private long id = -1L;
    private CacheEntry entry;
    private String lastModified;
    private String eTag;
    /** The Expires header as sent. */
    private String expires;
    /** When the response goes stale, in ms; -1 when no header set it, 0 for already stale. */
    private long expireTime = -1L;
    private String contentEncoding;
    private long size;
    private boolean offline;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public CacheEntry getEntry() {
        return entry;
    }

    public void setEntry(CacheEntry entry) {
        this.entry = entry;
    }

    public String getLastModified() {
        return lastModified;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    public String getETag() {
        return eTag;
    }

    public void setETag(String eTag) {
        this.eTag = eTag;
    }

    public String getExpires() {
        return expires;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    /**
     * Whether the response may be used without revalidation.
     */
    public boolean isFresh() {
        return expireTime < 0 || expireTime > System.currentTimeMillis();
    }

    public String getContentEncoding() {
        return contentEncoding;
    }

    public void setContentEncoding(String contentEncoding) {
        this.contentEncoding = contentEncoding;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    /**
     * Whether the record's file is gone.
     */
    public boolean isDeleted() {
        return entry != null && !entry.exists();
    }

    /**
     * Drops the reference to the file entry.
     */
    public void release() {
        entry = null;
    }
}
