/*
 * Maps the app's storage roots (external storage, the internal data directory, an optional
 * user-chosen root, and any other storage volumes) to concrete directories, and keeps disk caches
 * for HTTP responses. initCaches builds the internal cache, then createCaches builds a regular and
 * an offline cache under the SD or custom root and registers every cache in cacheMap by directory.
 * cacheResponse and cacheResponseForTask turn response headers into a CacheRecord, claim an entry
 * through prepareEntry, stream the body in with copyStream and persist metadata through CacheDao.
 * Lookups go through findEntry or findCacheRecord, which skip entries still being written
 * (inUseEntries) and post hits to EventHub.
 */
package com.netease.net.cache;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.netease.Log.Logger;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.cache.CacheEntry;
import com.netease.cache.CacheEvictor;
import com.netease.storage.CacheStorageException;
import com.netease.cache.DiskCache;
import com.netease.framework.EventHub;
import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.TaskResponse;
import com.netease.http.HttpSession;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.cache.CacheDao;
import com.netease.pris.cache.OfflineStore;
import com.netease.pris.image.AuthEncoder;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.image.ScreenUtils;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;
import com.netease.update.UpdateConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;

public final class CacheManager {
    /**
     * Cache under the internal data root; initCaches creates it first, at a fixed 200 MiB size,
     * and it is used whenever no SD card is mounted.
     */
    private static DiskCache dataCache;
    /**
     * Regular cache under the SD root or, after setCustomRootDir, under the custom root; replaced
     * each time createCaches runs.
     */
    private static DiskCache sdCache;
    private static final String sdRootDir =
            Environment.getExternalStorageDirectory().toString() + "/pris/";
    private static final String dataRootDir =
            Environment.getDataDirectory() + "/data/com.netease.pris/";
    /**
     * Null until setCustomRootDir stores a storage root with "pris/" appended; every path that
     * prefers a custom root checks it with TextUtils.isEmpty.
     */
    private static String customRootDir = null;
    /**
     * Each detected storage volume with "pris/" appended, filled once by initCaches; the custom
     * root is only accepted if it appears here.
     */
    private static List<String> extraRootDirs = new ArrayList<String>();
    private static final String tmpDirName = "tmp" + File.separator;
    /**
     * Built lazily by getHttpDateFormat and shared; SimpleDateFormat keeps parse state, so
     * buildRecordFromHeaders synchronizes on CacheManager.class around every use.
     */
    private static SimpleDateFormat httpDateFormat = null;

    private static boolean initialized = false;

    /**
     * The pattern matches RFC 1123 dates such as "Sun, 6 Nov 1994 08:49:37 GMT"; swapping in
     * English symbols lets day and month names parse whatever the device locale is.
     */
    private static DateFormat getHttpDateFormat() {
        if (httpDateFormat == null) {
            DateFormatSymbols symbols = new DateFormatSymbols(Locale.ENGLISH);
            httpDateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z");
            httpDateFormat.setDateFormatSymbols(symbols);
        }
        return httpDateFormat;
    }

    /**
     * Keyed by cache directory path ending in "/", e.g. "/sdcard/pris/cache/"; getEntryByPath
     * relies on that exact form to find the owning cache.
     */
    private static HashMap<String, DiskCache> cacheMap = new
            HashMap<String, DiskCache>();

    public static String getRootDir() {
        return ScreenUtils.isSdCardMounted() ? sdRootDir : dataRootDir;
    }

    public static String getCustomRootDir() {
        return customRootDir;
    }

    /**
     * Custom root wins only while the SD card is mounted; with no card every branch falls back to
     * the internal data root, so custom and default modes differ only with a card present.
     */
    public static String getActiveRootDir() {
        return !TextUtils.isEmpty(customRootDir) ?
                (ScreenUtils.isSdCardMounted() ? customRootDir : dataRootDir) :
                (ScreenUtils.isSdCardMounted() ? sdRootDir : dataRootDir);
    }

    public static String getSdRootDir() {
        return sdRootDir;
    }

    public static String getCustomOrSdRootDir() {
        return !TextUtils.isEmpty(customRootDir) ? customRootDir :
                sdRootDir;
    }

    /**
     * Initializes lazily, so it can be called before any explicit setup; when a custom root is
     * set, sdCache already points there.
     */
    public static DiskCache getCurrentCache() {
        initCaches();
        if (ScreenUtils.isSdCardMounted())
            return sdCache;
        else
            return dataCache;
    }

    private static DiskCache offlineCache;

    public static DiskCache getOfflineCache() {
        initCaches();
        return offlineCache;
    }

    /**
     * sdCache lives under the active root, so when a custom root is active the default root's
     * "cache/" directory is not covered by sdCache.clear() and is deleted by path instead.
     */
    public static void clearCache() {
        if (sdCache != null)
            sdCache.clear();
        if (dataCache != null)
            dataCache.clear();
        CacheDao.deleteUndownloaded(ShareTextHelper.getContext(), -1L);
        if (!getActiveRootDir().equals(getRootDir()))
            DensityUtil.deleteDir(getRootDir() + "cache/");
    }

    /**
     * Resets the last offline time to zero, drops offline data and downloaded DB rows, and removes
     * the template directory, as well as the default "offcache/" when a custom root is active.
     */
    public static void clearOfflineCache() {
        if (offlineCache != null)
            offlineCache.clear();
        AppPrefs.setLastOfflineTime(0L);
        OfflineStore.clearOfflineData();
        CacheDao.deleteDownloaded(ShareTextHelper.getContext(), -1L);
        DensityUtil.deleteDir(getTemplateDir());
        if (!getActiveRootDir().equals(getRootDir()))
            DensityUtil.deleteDir(getRootDir() + "offcache/");
    }

    public static String getCorrectionDir() {
        return getActiveRootDir() + ".correction/";
    }

    public static String getCacheDir() {
        return getActiveRootDir() + "cache/";
    }

    public static String getTmpDir() {
        return getActiveRootDir() + tmpDirName;
    }

    public static String getFontsDataDir() {
        return dataRootDir + "fonts/";
    }

    public static String getDataDir() {
        return dataRootDir;
    }

    public static String getSdFontsDir() {
        return getRootDir() + "fonts/";
    }

    public static String getTemplateDir() {
        return getRootDir() + ".template/";
    }

    public static String getSdBookDir() {
        return getRootDir() + "book/";
    }

    public static String getBookDir() {
        return getActiveRootDir() + "book/";
    }

    public static String getFavCacheDir() {
        return getRootDir() + "favcache/";
    }

    public static List<String> getExtraRootDirs() {
        return extraRootDirs;
    }

    /**
     * The container file is named "<prisBookId>.prisbookcontainer" and resolved against the
     * current user's book directory, or another storage root if it exists only there.
     */
    public static String getBookContainerPath(String prisBookFileName, String prisBookId) {
        return resolveBookFile(prisBookFileName, ((new StringBuilder()).append(prisBookId).append(".prisbookcontainer").toString()));
    }

    /**
     * The container is placed one level deeper, under a userKey subdirectory:
     * "<userKey>/<prisBookId>.prisbookcontainer".
     */
    public static String getBookContainerPathInUser(String prisBookFileName, String userKey, String prisBookId) {
        StringBuilder sb = new StringBuilder();
        sb.append(userKey).append("/");
        sb.append(prisBookId).append(".prisbookcontainer");
        return resolveBookFile(prisBookFileName, sb.toString());
    }

    /**
     * Appends a trailing "/" to bookDir first, so "abc" and "abc/" give the same path; the search
     * across roots runs only when a custom root is set and at least two storage roots were
     * detected.
     */
    public static String resolveBookFile(String bookDir, String relativePath) {
        if (!bookDir.endsWith("/"))
            bookDir = bookDir + "/";
        String fileName;
        if (!TextUtils.isEmpty(customRootDir) && extraRootDirs.size() >= 2) {
            String prisRelative = bookDir + relativePath;
            String sdDir = getUserBookDir();
            // First candidate is under the active root, e.g.
            // "/custom/pris/book/<userKey>/abc/file"; it is returned as is when it exists, and
            // also when no other root has the file.
            fileName = sdDir + prisRelative;
            File tmpFile = new File(fileName);
            if (!tmpFile.exists()) {
                // look for the file under the other storage roots; the last match wins
                String btRelative = "book/" + ServiceFacade.getInstance().getUserKey() + "/" + prisRelative;
                for (String dir : extraRootDirs) {
                    // Roots that prefix the active user book dir are skipped, because that
                    // location was already checked.
                    if (!sdDir.startsWith(dir)) {
                        String path = dir + btRelative;
                        tmpFile = new File(path);
                        if (tmpFile.exists())
                            fileName = path;
                    }
                }
            }
        } else {
            // Without a custom root or multiple volumes the path is built without checking that
            // the file exists.
            String path = getUserBookDir() + bookDir + relativePath;
            fileName = path;
        }
        return fileName;
    }

    /**
     * Same lookup as resolveBookFile except that bookDir is concatenated as given, so it must
     * already end with "/" to be treated as a directory.
     */
    public static String resolveExistingBookFile(String bookDir, String relativePath) {
        String fileName;
        if (!TextUtils.isEmpty(customRootDir) && extraRootDirs.size() >= 2) {
            String prisRelative = bookDir + relativePath;
            String sdDir = getUserBookDir();
            fileName = sdDir + prisRelative;
            File tmpFile = new File(fileName);
            if (!tmpFile.exists()) {
                String btRelative = "book/" + ServiceFacade.getInstance().getUserKey() + "/" + prisRelative;
                for (String dir : extraRootDirs) {
                    if (!sdDir.startsWith(dir)) {
                        String path = dir + btRelative;
                        tmpFile = new File(path);
                        if (tmpFile.exists())
                            fileName = path;
                    }
                }
            }
        } else {
            String path = getUserBookDir() + bookDir + relativePath;
            fileName = path;
        }
        return fileName;
    }

    /**
     * Hash directories are hidden (dot-prefixed) under the current user's book directory on the
     * active root, e.g. "book/<userKey>/.<hash>/".
     */
    public static String getBookHashDir(String hash) {
        return getBookDir() + ServiceFacade.getInstance().getUserKey() + "/." + hash + "/";
    }

    /**
     * Uses the default root (getSdBookDir), not the custom root, unlike getUserBookDir below.
     */
    public static String getBookUserDir() {
        return getSdBookDir() + ServiceFacade.getInstance().getUserKey() + "/";
    }

    public static String getUserBookDir() {
        return getBookDir() + ServiceFacade.getInstance().getUserKey() + "/";
    }

    public static String getWeiboCacheDir() {
        return getRootDir() + ".weibocache/" + ServiceFacade.getInstance().getUserKey()
                + "/";
    }

    public static String getCoverDir() {
        return getBookUserDir() + ".cover/";
    }

    public static String getVideoDir() {
        return getCacheDir() + "video/";
    }

    public static String getMscDir() {
        return getCacheDir() + "msc/";
    }

    public static String getCssDir() {
        return getSdBookDir() + ".css/";
    }

    public static String getThemeDir() {
        return getActiveRootDir() + "theme/";
    }

    /**
     * Returns null instead of a File when android.json is missing from the CSS directory.
     */
    public static File getAndroidJsonFile() {
        File f = new File(getCssDir() + "android.json");
        return !f.exists() ? null : f;
    }

    /**
     * Returns null unless both stylesheets exist, so callers get either both files or neither.
     */
    public static File[] getPhoneCssFiles() {
        File css1 = getCssFile("phone-jb-fontcolor.css");
        File css2 = getCssFile("phone-jb-iphone5.css");
        if (css1 == null || css2 == null)
            return null;
        else
            return (new File[]{
                    css1, css2
            });
    }

    /**
     * Null or empty names yield null, as does a name with no file behind it.
     */
    public static File getCssFile(String fileName) {
        File f = null;
        if (fileName != null && !fileName.equals("")) {
            f = new File(getCssDir() + fileName);
            if (!f.exists())
                f = null;
        }
        return f;
    }

    public static String getWifiDir() {
        return getCustomOrSdRootDir() + "wifi/";
    }

    /**
     * The regex must match the whole path, so only paths ending in ".apk" are left alone: name
     * "reader" becomes ".../download/reader.apk", while "reader.apk" is unchanged.
     */
    public static String getUpdateApkPath(Bundle info) {
        String name = info.getString("name");
        String path = (new File(UpdateConfig.rootDir)).getPath() + "/download/" + name;
        if (!path.matches(".*\\.apk"))
            path += ".apk";
        return path;
    }

    public static String getUpdateApkPathByName(String name) {
        String path = (new File(UpdateConfig.rootDir)).getPath() + "/download/" + name;
        if (!path.matches(".*\\.apk"))
            path += ".apk";
        return path;
    }

    /**
     * Clamp bounds for the size that getDataCacheSize derives from volume size; 768 MiB and 1024
     * MiB both still fit in an int.
     */
    private static final int DATA_CACHE_SIZE_MIN = 200 * 1024 * 1024;
    private static final int DATA_CACHE_SIZE_MAX = 768 * 1024 * 1024;
    private static final int OFFLINE_CACHE_SIZE_MIN = 512 * 1024 * 1024;
    private static final int OFFLINE_CACHE_SIZE_MAX = 1024 * 1024 * 1024;
    /**
     * Entries created by prepareEntry that are still being written; findEntry hides them, and
     * markReleased removes them once writing ends or fails.
     */
    private static HashSet<CacheEntry> inUseEntries = new HashSet<CacheEntry>();

    /**
     * The initialized flag skips the lock on later calls, and the isEmpty check under the lock
     * makes sure the caches are built once even if two threads pass the flag check together.
     */
    public static void initCaches() {
        if (!initialized) {
            synchronized (cacheMap) {
                if (cacheMap.isEmpty()) {
                    String s = dataRootDir + "cache/";
                    dataCache =
                            new DiskCache(s, 209715200L, 259200000, true);
                    cacheMap.put(s, dataCache);
                    // This local shadows the field of the same name; the field is only set if
                    // setCustomRootDir accepts the value below.
                    String customRootDir = PRISActivitySetting.getCacheRoot(ShareTextHelper.getContext());
                    HashSet<String> rootDirs = DeviceUtils.getStoragePaths();
                    if (rootDirs != null)
                        for (Iterator<String> it = rootDirs.iterator(); it.hasNext(); ) {
                            String rootDir = it.next();
                            // Normalizes each volume path so "/storage/x" and "/storage/x/" both
                            // become "/storage/x/pris/".
                            if (!rootDir.endsWith("/"))
                                rootDir += "/";
                            String bookDir = rootDir + "pris/";
                            extraRootDirs.add(bookDir);
                        }

                    if (!TextUtils.isEmpty(customRootDir)) {
                        if (!customRootDir.endsWith("/"))
                            customRootDir += "/";
                        // A saved custom root is used only if it is one of the detected volumes;
                        // otherwise caches go under the default SD root, e.g. after the card
                        // holding the custom root was removed.
                        if (extraRootDirs.contains(customRootDir + "pris/"))
                            setCustomRootDir(customRootDir);
                        else
                            createCaches(sdRootDir);
                    } else {
                        createCaches(sdRootDir);
                    }
                    initialized = true;
                }
            }
            return;
        } else {
            return;
        }
    }

    /**
     * Takes one sixteenth of the volume size, clamped to 200..768 MiB: 64 GiB gives 4 GiB, capped
     * to 768 MiB; 1 GiB gives 64 MiB, raised to 200 MiB; 0 (unknown) gives 200 MiB.
     */
    private static int getDataCacheSize(long availableSize) {
        int sizeLimit = 0;
        if (availableSize > 0)
            sizeLimit = (int) Math.min(availableSize >> 4, DATA_CACHE_SIZE_MAX);
        if (sizeLimit < DATA_CACHE_SIZE_MIN)
            sizeLimit = DATA_CACHE_SIZE_MIN;
        else if (sizeLimit > DATA_CACHE_SIZE_MAX)
            sizeLimit = DATA_CACHE_SIZE_MAX;
        return sizeLimit;
    }

    /**
     * Takes one eighth of the volume size, clamped to 512..1024 MiB: 2 GiB gives 256 MiB, raised
     * to 512 MiB; 16 GiB gives 2 GiB, capped to 1 GiB.
     */
    private static int getOfflineCacheSize(long availableSize) {
        int sizeLimit = 0;
        if (availableSize > 0)
            sizeLimit = (int) Math.min(availableSize >> 3, OFFLINE_CACHE_SIZE_MAX);
        if (sizeLimit < OFFLINE_CACHE_SIZE_MIN)
            sizeLimit = OFFLINE_CACHE_SIZE_MIN;
        else if (sizeLimit > OFFLINE_CACHE_SIZE_MAX)
            sizeLimit = OFFLINE_CACHE_SIZE_MAX;
        return sizeLimit;
    }

    private static HashMap<String, DiskCache> getCacheMap() {
        initCaches();
        return cacheMap;
    }

    /**
     * Stores the given volume with "pris/" appended and rebuilds sdCache and offlineCache there;
     * cacheMap keys for previously created roots remain in the map.
     */
    public static void setCustomRootDir(String s) {
        if (!s.endsWith("/"))
            s = s + "/";
        customRootDir = s + "pris/";
        createCaches(customRootDir);
    }

    /**
     * Sizes come from the volume's total bytes, not its free bytes; if storage cannot be queried,
     * availableSize stays 0 and both caches get their minimum size.
     */
    private static void createCaches(String rootDir) {
        if (!rootDir.endsWith("/"))
            rootDir += "/";
        long availableSize = 0;
        if (DeviceUtils.canQueryStorage())
            availableSize = DeviceUtils.getTotalBytes(rootDir);
        String dataDir = rootDir + "cache/";
        sdCache = new DiskCache(dataDir, getDataCacheSize(availableSize), 259200000, true);
        cacheMap.put(dataDir, sdCache);
        String offlineDir = rootDir + "offcache/";
        offlineCache =
                new DiskCache(offlineDir, getOfflineCacheSize(availableSize), 432000000, false);
        cacheMap.put(offlineDir, offlineCache);
    }

    /**
     * Flushes every registered cache, including the internal dataCache and caches under roots used
     * earlier.
     */
    public static void flushCaches() {
        for (DiskCache dc : getCacheMap().values())
            dc.flush();

    }

    // with raw set, the entry is returned without checking that it exists and is not being written
    private static CacheEntry findEntry(DiskCache dc, String key,
                                        boolean raw) {
        // With raw unset, a hit must exist on disk and not be in inUseEntries; any other result is
        // turned into null, and each accepted hit is posted to EventHub under its key.
        CacheEntry e = (dc == null) ? null : dc.getEntry(key);
        if (!raw) {
            if (e != null && e.exists() && !inUseEntries.contains(e)) {
                EventHub.getInstance().postMessage(key, e);
            } else {
                e = null;
            }
        }
        return e;
    }

    /**
     * Accepts a full file path and finds the cache whose directory contains it, e.g.
     * "/sdcard/pris/cache/ab/key" maps to the cache at "/sdcard/pris/cache/" and entry "key".
     */
    public static CacheEntry getEntryByPath(String path) {
        if (path != null) {
            File f = new File(path);
            File parent = f.getParentFile();
            // A two-character parent directory is treated as a bucket subdirectory inside the
            // cache, so the lookup moves one level up to the cache root.
            if (parent.getName().length() == 2)
                parent = parent.getParentFile();
            String parentPath = parent.getPath();
            if (!parentPath.endsWith("/"))
                parentPath += "/";
            DiskCache cache = getCacheMap().get(parentPath);
            if (cache != null) {
                return cache.getEntry(f.getName());
            }
        }
        return null;
    }

    /**
     * Offline entries are only looked up while the SD card is mounted; otherwise null is returned.
     */
    public static CacheEntry getOfflineEntry(String key) {
        if (!getCacheMap().isEmpty() && ScreenUtils.isSdCardMounted())
            return findEntry(offlineCache, key, false);
        else
            return null;
    }

    public static CacheEntry getEntry(String key, boolean offline) {
        return getEntryWithFlags(key, offline, false);
    }

    /**
     * With SD: offline asks only offlineCache, otherwise sdCache is tried first with offlineCache
     * as fallback. Without SD only dataCache is searched and the offline flag has no effect.
     */
    public static CacheEntry getEntryWithFlags(String key,
                                               boolean offline, boolean raw) {
        CacheEntry e = null;
        if (!getCacheMap().isEmpty()) {
            long startTime = System.currentTimeMillis();
            boolean hasSd = ScreenUtils.isSdCardMounted();
            if (offline && hasSd)
                e = findEntry(offlineCache, key, raw);
            else if (hasSd) {
                e = findEntry(sdCache, key, raw);
                if (e == null)
                    e = findEntry(offlineCache, key, raw);
            } else {
                e = findEntry(dataCache, key, raw);
            }

        }
        return e;
    }

    public static CacheRecord getCacheRecord(String url) {
        return getCacheRecordFor(url, false);
    }

    public static CacheRecord getCacheRecordFor(String url, boolean offline) {
        return findCacheRecord(null, url, offline);
    }

    /**
     * Looks the key up in CacheDao; a record with size 0 or a missing file is removed from disk
     * and database by releaseRecord and null is returned.
     */
    public static CacheRecord findCacheRecord(String uid, String key,
                                              boolean offline) {
        CacheRecord cr = null;
        if (key != null && !getCacheMap().isEmpty()) {
            long startTime = System.currentTimeMillis();

            cr = CacheDao.getCache(ShareTextHelper.getContext(), null, key);
            if (cr != null) {
                if (cr.getSize() == 0) {
                    releaseRecord(cr);
                    cr = null;
                } else {
                    CacheEntry e = cr.getEntry();
                    if (e == null || !e.exists()) {
                        releaseRecord(cr);
                        cr = null;
                    } else {
                        // When offline use is requested for a regular record, the file is moved
                        // into offlineCache under the same key and the record is updated in the
                        // database before being returned.
                        if (offline && !cr.isOffline()) {
                            CacheEntry e2 = offlineCache.getEntry(key);
                            if (e2 != null && e.moveTo(e2)) {
                                cr.setEntry(e2);
                                cr.setOffline(true);
                                try {
                                    CacheDao.touchCache(ShareTextHelper.getContext(), key, cr);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                EventHub.getInstance().postMessage(key, cr);
                                return cr;
                            }
                        }
                        EventHub.getInstance().postMessage(key, cr);
                    }
                }
            }
        }
        return cr;
    }

    /**
     * The key is encoded with AuthEncoder before lookup, so the entry name differs from the raw
     * key; the record returned has only its entry set, and exceptions are printed and yield null.
     */
    public static CacheRecord openCacheRecord(String key, boolean offline) {
        CacheRecord cr = null;
        if (key != null) {
            DiskCache dc = offline ? getOfflineCache() : getCurrentCache();
            key = AuthEncoder.encode(key);
            try {
                CacheEntry ce = dc.getEntry(key);
                if (ce.exists()) {
                    // An existing empty file is deleted and created again, so the caller gets a
                    // fresh entry.
                    if (ce.length() <= 0) {
                        ce.delete();
                        ce.create();
                    }
                } else {
                    ce.create();
                }
                cr = new CacheRecord();
                cr.setEntry(ce);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return cr;
    }

    /**
     * 10 MiB; below this much free space prepareEntry may trim the current cache before writing.
     */
    private static final long MID_SPACE = 10L * 1024L * 1024L;

    /**
     * Checks the parent of the active root, e.g. "/sdcard" for "/sdcard/pris/", which is the
     * volume holding the cache directories.
     */
    public static boolean hasEnoughSpace(long space) {
        String rootDir = getActiveRootDir();
        return DeviceUtils.hasEnoughSpace((new File(rootDir)).getParent(), space);
    }

    private static void markInUse(CacheEntry e) {
        inUseEntries.add(e);
    }

    private static void markReleased(CacheEntry e) {
        inUseEntries.remove(e);
    }

    /**
     * Returns the stored record on success, or null when the response is missing, no-store forbids
     * caching, no entry was obtained, the body is absent, or writing fails; CacheAbortException
     * propagates when space runs out.
     */
    public static CacheRecord cacheResponse(BaseRequest request,
                                            HttpResponse response, InputStream is, int length,
                                            HttpSession session, int statusCode)
            throws CacheAbortException, CacheStorageException {
        CacheRecord cr = null;
        long s = System.currentTimeMillis();
        String key = request.computeCacheKey();
        if (response != null && key != null) {
            String contentEncoding = (response
                    .getFirstHeader("content-encoding") == null) ? null : response
                    .getFirstHeader("content-encoding").getValue();
            // Streaming requests skip header parsing and get an empty record, so expiry and
            // validators are not stored for them.
            if (!request.isStreaming())
                cr = buildRecordFromHeaders(
                        (response.getFirstHeader("expires") == null) ? null
                                : response.getFirstHeader("expires")
                                .getValue(),
                        (response.getFirstHeader("last-modified") == null) ? null
                                : response.getFirstHeader(
                                "last-modified").getValue(),
                        (response.getFirstHeader("etag") == null) ? null
                                : response.getFirstHeader("etag")
                                .getValue(),
                        (response.getFirstHeader("cache-control") == null) ? null
                                : response.getFirstHeader(
                                "cache-control").getValue());
            else
                cr = new CacheRecord();
            if (cr == null)
                return cr;
            // Chooses the cache by the request's useCache flag and may throw when space is short
            // or offline storage is unavailable.
            prepareEntry(key, cr, request.isUseCache());
            CacheEntry e = cr.getEntry();
            if (e == null) {
                releaseRecord(cr);
            } else {
                cr.setContentEncoding(contentEncoding);
                if (is != null) {
                    OutputStream os = null;
                    try {
                        if (!hasEnoughSpace(length))
                            throw new CacheAbortException();
                        os = e.openOutputStream(request.isShowProgress());

                        // Async bodies are gzip-compressed on disk unless the server already sent
                        // them gzip-encoded, so readers must check the content encoding.
                        if (request.isAsync() && !"gzip".equalsIgnoreCase(contentEncoding))
                            os = new GZIPOutputStream(os);
                        if (os != null) {
                            int csize = copyStream(is, os, length, session, request, statusCode);
                            cr.setSize(csize);
                            os.close();
                        }
                        e.commit();
                        // The finally block still runs after this return, closing the stream a
                        // second time and removing the entry from inUseEntries.
                        return cr;
                    } catch (IOException ioex) {
                        ioex.printStackTrace();
                    } finally {
                        if (os != null) {
                            try {
                                os.close();
                            } catch (IOException e2) {
                            }
                        }
                        markReleased(e);
                    }
                } else {
                    markReleased(e);
                }
                // After a failed write the record and its file are deleted, except for
                // show-progress requests, which keep the partial entry.
                if (!request.isShowProgress())
                    releaseRecord(cr);
            }
            return null;
        }
        return cr;
    }

    /**
     * Takes the stored size from the file length on disk, saves the record with an empty user id,
     * then releases the record; a null cr or a null entry does nothing.
     */
    public static void updateRecord(String key, CacheRecord cr) {
        if (!getCacheMap().isEmpty() && cr != null && key != null && cr.getEntry() != null) {
            CacheEntry e = cr.getEntry();
            if (e != null) {
                cr.setSize(e.length());
                if (cr.getSize() == 0 && !cr.isDeleted())
                    Logger.e("CacheManagerEx", (new StringBuilder()).append(cr.getEntry()).append(" delete failed.").toString());
                long startTime = System.currentTimeMillis();
                CacheDao.insertCache(ShareTextHelper.getContext(), "", key, cr);
                cr.release();
            }
        }
    }

    /**
     * A request without a stored record is cached from scratch; one with a record is revalidated:
     * fresh header values overwrite old ones, and the body is rewritten only when c is true.
     */
    public static void cacheResponseForTask(BaseRequest request, TaskResponse response, InputStream content, int length, boolean c, HttpSession session, int statusCode)
            throws CacheAbortException, CacheStorageException {

        if (getCacheMap().isEmpty())
            return;

        HttpResponse httpResponse = response.getResponse();
        CacheRecord cr = response.getCache();
        String key = request.computeCacheKey();
        if (httpResponse == null || key == null)
            return;
        if (cr == null) {
            cr = cacheResponse(request, httpResponse, content, length, session, statusCode);
            // cacheResponse may return null; updateRecord ignores a null record, so failed caching
            // leaves no database row.
            if (!request.isStreaming())
                updateRecord(key, cr);
            return;
        }

        String expectedETag = null;
        String expectedLastModified = null;
        String expires = null;
        String contentEncoding = null;
        String cacheControl = null;
        if (httpResponse.getFirstHeader("expires") == null) {
            expires = null;
        } else {
            expires = httpResponse.getFirstHeader("expires").getValue();
        }
        if (httpResponse.getFirstHeader("last-modified") == null)
            expectedLastModified = null;
        else
            expectedLastModified = httpResponse
                    .getFirstHeader("last-modified").getValue();
        if (httpResponse.getFirstHeader("etag") == null)
            expectedETag = null;
        else
            expectedETag = httpResponse.getFirstHeader("etag")
                    .getValue();
        if (httpResponse.getFirstHeader("cache-control") == null)
            cacheControl = null;
        else
            cacheControl = httpResponse.getFirstHeader(
                    "cache-control").getValue();
        if (httpResponse.getFirstHeader("content-encoding") == null)
            contentEncoding = null;
        else
            contentEncoding = httpResponse
                    .getFirstHeader("content-encoding").getValue();

        CacheRecord newRecord = buildRecordFromHeaders(expires, expectedLastModified, expectedETag,
                cacheControl);
        // A no-store response makes buildRecordFromHeaders return null, and then the existing
        // record and its file are discarded.
        if (newRecord == null) {
            releaseRecord(cr);
        } else {
            // Only headers the new response actually carries replace stored values; an absent
            // ETag, for example, keeps the old one.
            if (!TextUtils.isEmpty(expectedETag))
                cr.setETag(newRecord.getETag());
            if (!TextUtils.isEmpty(cacheControl) || !TextUtils.isEmpty(expires))
                cr.setExpireTime(newRecord.getExpireTime());
            if (!TextUtils.isEmpty(expires))
                cr.setExpires(newRecord.getExpires());
            if (!TextUtils.isEmpty(expectedLastModified))
                cr.setLastModified(newRecord.getLastModified());
            newRecord.release();
            // When c is true the new body replaces the cached file and the record is saved with an
            // empty user id; when c is false only the merged metadata is saved, under the current
            // user name.
            if (c) {
                cr.setContentEncoding(contentEncoding);
                CacheEntry e = cr.getEntry();
                OutputStream os = null;
                try {
                    prepareEntry(key, cr, cr.isOffline());
                    if (e != null)
                        os = e.openOutputStream(request.isShowProgress());
                    if (os != null) {
                        if (!hasEnoughSpace(length))
                            throw new CacheAbortException();
                        if (request.isAsync() && !"gzip".equalsIgnoreCase(contentEncoding))
                            os = new GZIPOutputStream(os);
                    }
                    if (os != null) {
                        int csize = copyStream(content, os, length, session, request, statusCode);
                        os.close();
                        e.commit();
                        cr.setSize(csize);
                        long startTime = System.currentTimeMillis();
                        CacheDao.insertCache(ShareTextHelper.getContext(), "", key, cr);
                        return;
                    }
                } catch (IOException ioex) {
                    ioex.printStackTrace();
                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e2) {
                        }
                    }
                    markReleased(e);
                }
                // Reached only when the body could not be written, so the stale record and file
                // are removed instead of keeping mixed old and new data.
                releaseRecord(cr);
            } else {
                CacheDao.insertCache(ShareTextHelper.getContext(), ServiceFacade.getInstance().getUserName(), key, cr);
            }
        }
        return;
    }

    /**
     * Throws an unchecked exception, so a cancellation passes through the IOException handlers of
     * the callers, though their finally blocks still run.
     */
    private static void checkCancelled(BaseRequest request) {
        if (request.isCancelled())
            throw new IllegalArgumentException("cancel");
        else
            return;
    }

    /**
     * Returns the number of bytes read. Data is collected in a 4096-byte buffer and written only
     * when the buffer fills, plus once at the end for the remainder; with length 10000 that gives
     * two full writes and a final 1808-byte write.
     */
    private static int copyStream(InputStream is, OutputStream os, int length,
                                  HttpSession session, BaseRequest request, int statusCode)
            throws IOException {
        int num;
        if (length > 0) {
            num = 0;
            int s = 0;
            byte buf[] = new byte[4096];
            do {
                // Reading stops at the expected length or when the session closes; a closed
                // session then raises an IOException after the loop.
                if (num >= length || session != null && session.isClosed())
                    break;
                checkCancelled(request);
                // Each read asks for no more than the room left in the buffer and no more than the
                // bytes still expected, so exactly length bytes are consumed.
                int nread = is.read(buf, s, Math.min(buf.length - s, length
                        - num));
                if (nread != -1) {
                    s += nread;
                    if (s == buf.length) {
                        os.write(buf, 0, buf.length);
                        s = 0;
                    }
                    num += nread;
                } else if (statusCode != 206) {
                    throw new IOException("http readData from stream num mismatch");
                } else {
                    // a partial response may end before the expected length
                    break;
                }
            } while (true);
            if (session != null && session.isClosed())
                throw new IOException("http closed");
            if (s > 0)
                os.write(buf, 0, s);
        } else {
            // Unknown length (zero or negative): read until end of stream, a closed session, or
            // the idle limit below.
            num = 0;
            int s = 0;
            long nextDog = System.currentTimeMillis();
            byte buf[] = new byte[4096];
            do {
                if (session != null && session.isClosed())
                    break;
                checkCancelled(request);
                int nread = is.read(buf, s, buf.length - s);
                long now = System.currentTimeMillis();
                if (nread < 0)
                    break;
                if (nread == 0) {
                    // give up when no data has arrived for 30 seconds
                    if (now - nextDog > 30000)
                        break;
                } else {
                    num += nread;
                    s += nread;
                    if (s == buf.length) {
                        os.write(buf, 0, buf.length);
                        s = 0;
                    }
                    nextDog = now;
                }
            } while (true);
            if (s > 0)
                os.write(buf, 0, s);
            if (session != null && session.isClosed())
                throw new IOException("http closed");
        }
        return num;
    }

    /**
     * Ensures there is room, picks the cache by SD state and offline flag, and attaches the entry
     * for url to cr; newly created entries are marked in use until released.
     */
    private static void prepareEntry(String url, CacheRecord cr, boolean offline) throws CacheAbortException,
            CacheStorageException {
        CacheEntry dce = null;

        long s = System.currentTimeMillis();
        String rootDir = getActiveRootDir();
        long available = DeviceUtils.getAvailableBytes((new File(rootDir)).getParent());
        // Free space under 3 MiB aborts the write; between 3 and 10 MiB the current cache is
        // trimmed, but only when it holds more than half its maximum size.
        if (available < MID_SPACE) {
            if (available < 3145728L)
                throw new CacheAbortException();
            DiskCache dc = getCurrentCache();
            if (dc.getSize() > dc.getMaxSize() >> 1)
                dc.trim(new CacheEvictor(), 129600000L, false);
        }
        DiskCache cacheToUse = null;
        if (ScreenUtils.isSdCardMounted()) {
            if (offline)
                cacheToUse = offlineCache;
            else
                cacheToUse = sdCache;
        } else {
            // Offline content needs the SD card; without it a CacheStorageException is thrown
            // instead of falling back to internal storage.
            if (offline)
                throw new CacheStorageException(true);
            cacheToUse = dataCache;
        }
        if (cacheToUse != null) {
            dce = cacheToUse.getEntry(url);
            // Only a newly created entry is marked in use; an existing entry is returned to be
            // overwritten without being hidden from readers.
            if (!dce.exists()) {
                dce.create();
                markInUse(dce);
            }
            cr.setEntry(dce);
            cr.setOffline(offline);
        }
        return;
    }

    /**
     * Deletes the cached file, removes the database row under the current user name, then releases
     * the record object.
     */
    public static void releaseRecord(CacheRecord cr) {
        if (cr != null) {
            if (cr.getEntry() != null)
                cr.getEntry().delete();
            CacheDao.deleteCache(ShareTextHelper.getContext(), ServiceFacade.getInstance().getUserName(), cr);
            cr.release();
        }
    }

    /**
     * Starts from expireTime -1 and scans Cache-Control tokens in order, and the first directive
     * that matches decides: "public, max-age=3600" splits into "public", "" and "max-age=3600",
     * giving an expiry of now + 3,600,000 ms.
     */
    private static CacheRecord buildRecordFromHeaders(String expires, String expectedLastModified,
                                                      String expectedETag, String cacheControl) {
        CacheRecord newRecord = new CacheRecord();
        newRecord.setExpireTime(-1L);
        newRecord.setExpires(expires);
        if (expectedLastModified != null)
            newRecord.setLastModified(expectedLastModified);
        if (expectedETag != null)
            newRecord.setETag(expectedETag);
        if (cacheControl != null) {
            String l = cacheControl.toLowerCase();
            String ll[] = l.split("[ ,;]");
            for (int i = 0; i < ll.length; i++) {
                // no-store returns null, which callers treat as "do not cache".
                if ("no-store".equals(ll[i])) {
                    newRecord.setLastModified(null);
                    return null;
                }
                // no-cache makes the record expire at once (time 0) and drops Last-Modified, so
                // the next use has to fetch again.
                if ("no-cache".equals(ll[i])) {
                    newRecord.setExpireTime(0L);
                    newRecord.setLastModified(null);
                    return newRecord;
                }
                if (ll[i].startsWith("max-age")) {
                    int idx = ll[i].indexOf('=');
                    // Both "max-age=60" and "max-age:60" are accepted; a max-age token with
                    // neither separator leaves expireTime at -1 but still ends the scan.
                    if (idx < 0)
                        idx = ll[i].indexOf(':');
                    if (idx > 0) {
                        String sps = ll[i].substring(idx + 1);
                        try {
                            long sec = Long.parseLong(sps);
                            if (sec >= 0L)
                                newRecord.setExpireTime(sec * 1000L + System.currentTimeMillis());
                        } catch (NumberFormatException ex) {
                            // A non-numeric "1d" is read as one day (86,400,000 ms); any other bad
                            // value expires at once.
                            if ("1d".equals(sps))
                                newRecord.setExpireTime(System.currentTimeMillis() + 86400000L);
                            else
                                newRecord.setExpireTime(0L);
                        }
                    }
                    return newRecord;
                }
            }

        }
        // Expires is used only when Cache-Control was missing or held none of the directives
        // above; values of two characters or fewer, such as "0" or "-1", mean already expired.
        if (expires != null)
            if (expires.length() <= 2)
                newRecord.setExpireTime(0L);
            else
                try {
                    synchronized (CacheManager.class) {
                        newRecord.setExpireTime(getHttpDateFormat().parse(expires).getTime());
                    }
                } catch (ParseException ex) {
                    // An unparseable date leaves expireTime at -1.
                    ex.printStackTrace();
                }
        return newRecord;
    }

}
