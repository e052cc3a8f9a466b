/*
 * Disk cache of files kept in an lcimg directory under the SD root, each named key_url. Saving
 * first deletes every file whose name begins with the key and then copies the file, so at most one
 * entry per key remains. evictExpired removes files older than three weeks, and clearCache wipes
 * the whole directory.
 */
package com.netease.image;

import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.DirectoryUtils;
import com.netease.net.cache.CacheManager;

import java.io.File;

public class ImageCache {

    private static String cacheDir = CacheManager.getSdRootDir() + "lcimg";

    /**
     * Puts the key first, then the url, joined by an underscore: key "k1" and url "a.jpg" give
     * "k1_a.jpg".
     */
    static private String buildFileName(String url, String key) {
        StringBuffer fileName = new StringBuffer();
        fileName.append(key);
        fileName.append('_');
        fileName.append(url);
        return fileName.toString();
    }

    /**
     * Returns null when key is null; the returned file may not exist.
     */
    public static File getCacheFile(String url, String key) {
        File cacheFile = null;
        if (key != null) {
            cacheFile = new File(cacheDir, buildFileName(url, key));
        }
        return cacheFile;
    }

    /**
     * Null keys are ignored, and any failure is printed and swallowed.
     */
    public static void saveToCache(String localPath, String url, String key) {
        try {
            if (key != null) {
                File cacheDirPath = new File(cacheDir);
                if (!cacheDirPath.exists()) {
                    cacheDirPath.mkdirs();
                }
                File cacheFile = new File(cacheDir, buildFileName(url, key));
                deleteCachedPrefix(key);
                DirectoryUtils.copyFile(cacheFile, new File(localPath));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteCachedPrefix(String key) {
        try {
            if (key != null) {
                File cacheDirPath = new File(cacheDir);
                if (cacheDirPath.exists()) {
                    String[] fileNames = cacheDirPath.list();
                    if (fileNames != null) {
                        for (String fileName : fileNames) {
                            // This is a prefix match, so key "k" also removes files named for keys
                            // such as "k2".
                            if (fileName.startsWith(key)) {
                                File cacheFile = new File(cacheDir, fileName);
                                cacheFile.delete();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void evictExpired() {
        File f = new File(cacheDir);
        String[] fileNames = f.list();
        // Three weeks is 1,814,400,000 ms; files last modified before the current time minus that
        // are deleted.
        final long expirationTime = 3 * 7 * 24 * 60 * 60 * 1000L;// 默认三周后过期
        long time = System.currentTimeMillis() - expirationTime;
        if (fileNames != null) {
            for (String fileName : fileNames) {
                File file = new File(cacheDir, fileName);
                if (file.lastModified() < time) {
                    file.delete();
                }
            }
        }
    }

    public static void clearCache() {
        DensityUtil.deleteDirectory(cacheDir);
    }
}
