package com.netease.cache;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A folder of cache files keyed by name, spread over two-character sub-folders. Entries older
 * than maxAge, and the oldest entries beyond maxSize, are removed by trim(); with autoTrim set
 * flush() trims as well. Listeners hear the new size after a trim or clear.
 */
public class DiskCache {

    private final String dir;
    private final long maxSize;
    private final long maxAge;
    private final boolean autoTrim;
    private final List<CacheSizeListener> listeners = new CopyOnWriteArrayList<CacheSizeListener>();

    public DiskCache(String dir, long maxSize, int maxAge, boolean autoTrim) {
        this.dir = dir.endsWith("/") ? dir : dir + "/";
        this.maxSize = maxSize;
        this.maxAge = maxAge;
        this.autoTrim = autoTrim;
    }

    public void addListener(CacheSizeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(CacheSizeListener listener) {
        listeners.remove(listener);
    }

    private void notifySize() {
        if (!listeners.isEmpty()) {
            CacheSizeInfo info = new CacheSizeInfo(this, getSize());
            for (CacheSizeListener l : listeners) {
                l.onCacheSizeChanged(info);
            }
        }
    }

    public String getDir() {
        return dir;
    }

    public long getMaxSize() {
        return maxSize;
    }

    /**
     * The entry for key; its file may not exist yet.
     */
    public CacheEntry getEntry(String key) {
        if (key == null) {
            return null;
        }
        return new CacheEntry(dir + subDir(key) + "/" + key);
    }

    private static String subDir(String key) {
        String hex = Integer.toHexString(key.hashCode() & 0xff);
        return hex.length() < 2 ? "0" + hex : hex;
    }

    private List<File> listFiles() {
        List<File> list = new ArrayList<File>();
        File[] subs = new File(dir).listFiles();
        if (subs != null) {
            for (File sub : subs) {
                File[] files = sub.isDirectory() ? sub.listFiles() : null;
                if (files != null) {
                    for (File f : files) {
                        if (f.isFile()) {
                            list.add(f);
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Total bytes held.
     */
    public long getSize() {
        long size = 0;
        for (File f : listFiles()) {
            size += f.length();
        }
        return size;
    }

    /**
     * Removes the entries the evictor picks for maxAge and then, when over maxSize and
     * keepSize is false, the oldest entries until the cache fits.
     */
    public void trim(CacheEvictor evictor, long maxAge, boolean keepSize) {
        long now = System.currentTimeMillis();
        List<File> files = listFiles();
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                long d = a.lastModified() - b.lastModified();
                return d < 0 ? -1 : (d > 0 ? 1 : 0);
            }
        });
        long size = 0;
        List<File> kept = new ArrayList<File>();
        for (File f : files) {
            if (evictor != null && evictor.shouldEvict(new CacheEntry(f.getPath()), now, maxAge)) {
                f.delete();
            } else {
                kept.add(f);
                size += f.length();
            }
        }
        if (!keepSize) {
            for (File f : kept) {
                if (size <= maxSize) {
                    break;
                }
                size -= f.length();
                f.delete();
            }
        }
        if (evictor != null) {
            evictor.onEvicted();
        }
        notifySize();
    }

    /**
     * Trims the cache when it trims itself.
     */
    public void flush() {
        if (autoTrim) {
            trim(new CacheEvictor(), maxAge, false);
        }
    }

    /**
     * Deletes every entry.
     */
    public void clear() {
        for (File f : listFiles()) {
            f.delete();
        }
        notifySize();
    }
}
