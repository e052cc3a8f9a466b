package com.netease.zip;

import com.netease.cache.CacheEntry;

import java.io.File;
import java.io.IOException;

/**
 * Unpacks a cached archive into a folder.
 */
public class ZipExtractor {

    /**
     * Returns dir once the entry has been unpacked there, or null when it could not be.
     */
    public static String extract(CacheEntry entry, String dir) {
        if (entry == null || dir == null || !entry.exists()) {
            return null;
        }
        try {
            ZipUtils.unzip(new File(entry.getFilePath()), new File(dir));
            return dir;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
