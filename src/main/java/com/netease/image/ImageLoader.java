/*
 * Loads images asynchronously through a task queue, keeps decoded bitmaps in an in-memory LRU
 * cache and delivers results to callbacks on the main thread. A load call first builds a key from
 * the url, size and quality flag, answers at once on a memory hit, and otherwise submits an
 * ImageLoadTask with this object as its listener while holding the caller's callback weakly under
 * the task serial. When a task finishes, its callback is taken out of that registry, checked
 * against its current request, and the result is posted to CallbackHandler, which calls
 * handleResult or notifyCallback on the main looper.
 */
package com.netease.image;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.SparseArray;
import android.webkit.URLUtil;

import com.netease.cache.CacheEntry;
import com.netease.framework.http.RequestDispatcher;
import com.netease.framework.http.RequestPool;
import com.netease.framework.task.CallbackTask;
import com.netease.framework.task.TaskCallback;
import com.netease.framework.task.TaskManager;
import com.netease.pris.image.AuthEncoder;
import com.netease.service.task.ImageLoadTask;
import com.netease.service.task.GroupPriorityTask;
import com.netease.service.task.TaskItem;
import com.netease.net.cache.CacheManager;

import java.lang.ref.WeakReference;

@SuppressLint("NewApi")
public class ImageLoader implements TaskCallback {

    // option bits kept above the low byte, which holds the request type
    private static final int REQ_LOCAL = 0x100;
    private static final int REQ_LOWQUALITY = 0x200;
    private static final int REQ_SKIP_MEMORY = 0x400;

    private static ImageLoader instance;

    /**
     * Bound to the main looper, so every message posted through it is handled on the main thread.
     */
    Handler handler;

    /**
     * Receives every submitted task; after release it is null, so later submits are skipped and
     * return -1.
     */
    private TaskManager requestQueue;

    private RequestPool taskManager;

    /**
     * Keyed by the hash of the local url and sized in kilobytes by sizeOf below.
     */
    private LruCache<Integer, Bitmap> memoryCache;

    /**
     * Maps task serials to weak references, so a pending load does not keep an otherwise
     * unreachable callback alive; it is accessed through the synchronized putCallback and
     * takeCallback.
     */
    private SparseArray<WeakReference<ImageCallback>> callbacks = new SparseArray<WeakReference<ImageCallback>>();

    public static final int withLocalFlag(int flag, boolean bUseDrawCache) {
        return bUseDrawCache ? flag | REQ_LOCAL : flag;
    }

    public static final boolean isLocalFlag(int flag) {
        return (flag & REQ_LOCAL) != 0;
    }

    public static final int withLowQualityFlag(int flag, boolean bLowQuality) {
        return bLowQuality ? flag | REQ_LOWQUALITY : flag;
    }

    public static final int withSkipMemoryFlag(int flag, boolean bSkipMemory) {
        return bSkipMemory ? flag | REQ_SKIP_MEMORY : flag;
    }

    public static final boolean isLowQualityFlag(int flag) {
        return (flag & REQ_LOWQUALITY) != 0;
    }

    /**
     * The request type sits in the low byte: flag 0x202 gives type 2, with 0x200 marking low
     * quality.
     */
    private final static int getRequestType(int flag) {
        return flag & 0xff;
    }

    private ImageLoader() {
        handler = new CallbackHandler(this, Looper.getMainLooper());

        requestQueue = new TaskManager();
        taskManager = new RequestPool();
        RequestDispatcher dispatcher = new RequestDispatcher(requestQueue, taskManager);
        requestQueue.setListener(dispatcher);

        // Heap limit in kilobytes: a 64 MB heap gives 65536 and a cache of 65536 / 16 = 4096 KB,
        // while heaps of 200 KB or less use a twelfth.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() >> 10);
        final int cacheSize = maxMemory > 200 ? maxMemory / 16 : maxMemory / 12;

        memoryCache = new LruCache<Integer, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(Integer key, Bitmap value) {
                return bitmapSize(key, value);
            }

            protected int bitmapSize(Integer key, Bitmap value) {
                // Counts whole kilobytes, so a 100x100 ARGB_8888 bitmap with 400 bytes per row
                // counts 40000 >> 10 = 39, and a bitmap under 1 KB counts 0.
                return value.getRowBytes() * value.getHeight() >> 10;
            }

        };
    }

    /**
     * Created lazily; synchronized so that concurrent first calls share one instance.
     */
    public synchronized static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void clearMemory() {
        memoryCache.evictAll();
    }

    /**
     * Drops the singleton so the next getInstance builds a fresh loader; with its queue gone, this
     * object can no longer submit loads.
     */
    public void release() {
        instance = null;
        memoryCache.evictAll();
        if (requestQueue != null) {
            requestQueue.shutdown();
            requestQueue = null;
        }
        if (taskManager != null) {
            taskManager.shutdown();
            taskManager = null;
        }
    }

    /**
     * Checks the disk cache, not memory: true only when CacheManager holds a valid entry under the
     * encoded url.
     */
    public static boolean isCached(String url) {
        boolean result = false;
        if (!TextUtils.isEmpty(url)) {
            CacheEntry entry = CacheManager.getEntry(AuthEncoder.encode(url), false);
            if (entry != null && entry.isValid()) {
                result = true;
            }
        }
        return result;
    }

    public LruCache<Integer, Bitmap> getMemoryCache() {
        return memoryCache;
    }

    public TaskManager getRequestQueue() {
        return requestQueue;
    }

    /**
     * A size is added only when both width and height are positive. For example, "a.jpg" at 200 by
     * 100 with the low-quality bit gives "a.jpg%local&w=200&h=100&q=1", while with no size and no
     * low-quality bit the url comes back unchanged.
     */
    public static String buildLocalUrl(String url, int width, int height, int flag) {
        if (!TextUtils.isEmpty(url)) {
            StringBuffer sb = new StringBuffer();
            if (width > 0 && height > 0) {
                sb.append("&w=").append(width);
                sb.append("&h=").append(height);
            }
            if (isLowQualityFlag(flag)) {
                sb.append("&q=1");
            }
            if (sb.length() > 0) {
                url = url + "%local" + sb.toString();
            }
        }
        return url;
    }

    public static String toLocalLowQuality(String url) {
        return url + "%local&q=1";
    }

    /**
     * Non-positive ids are ignored, and the created task's priority is then set to 4 regardless of
     * the argument.
     */
    public void enqueueTask(int url, int priority) {
        if (url > 0) {
            GroupPriorityTask task = GroupPriorityTask.create(url, priority);
            task.setPriority(4);
            if (requestQueue != null) {
                requestQueue.submit(task);
            }
        }
    }

    public void updateRequest(int url, int priority) {
        if (url > 0 && requestQueue != null) {
            requestQueue.setTaskPriority(url, priority);
        }
    }

    /**
     * Like its two neighbours, ignores non-positive ids and does nothing after release.
     */
    public void stopRequest(int hash) {
        if (hash > 0 && requestQueue != null) {
            requestQueue.cancelGroup(hash);
        }
    }

    public void resumeRequest(int hash) {
        if (hash > 0 && requestQueue != null) {
            requestQueue.cancelTask(hash);
        }
    }

    /**
     * The flag is not used; lookup is by url.hashCode(), and a recycled bitmap is reported as a
     * miss although it stays in the cache.
     */
    public Bitmap getCachedBitmap(String url, int flag) {
        Bitmap bmp = null;
        if (TextUtils.isEmpty(url)) {

        } else {
            bmp = memoryCache.get(url.hashCode());
            if (bmp != null && bmp.isRecycled()) {
                bmp = null;
            }
        }
        return bmp;
    }

    private void cacheBitmap(String url, Bitmap bmp, int flag) {
        int type = getRequestType(flag);
        // only request types 1 and 2 are kept in memory
        if (bmp != null && (type == 2 || type == 1)) {
            Integer key = Integer.valueOf(url.hashCode());
            memoryCache.put(key, bmp);
        }
    }

    /**
     * Rebuilds the key only for types 1 and 2: &w= is added when either dimension is positive and
     * &h= when height is positive, so width 200 and height 100 give url%local&w=200&h=100.
     */
    public Bitmap getScaledBitmap(String url, int flag, int width, int height) {
        Bitmap bmp = null;
        int type = getRequestType(flag);
        if (TextUtils.isEmpty(url)) {

        } else {
            if (type == 2 || type == 1) {
                String sb = "";
                if (width > 0 || height > 0) {
                    sb = "&w=" + width;
                }
                if (height > 0) {
                    sb = sb + "&h=" + height;
                }
                if (sb.length() > 0) {
                    url = url + "%local" + sb;
                }
            }

            bmp = getCachedBitmap(url, type);
            if (bmp == null) {
                bmp = null;
            }
        }
        return bmp;
    }

    /**
     * Registers the callback under the task serial before submitting, so that a task which
     * completes quickly still finds it. The returned serial is -1 if the queue is gone.
     */
    private int submitLoad(String url, int flag, ImageCallback callback, int width, int height,
            int priority, int group, String key) {
        int nRequest = -1;

        ImageLoadTask task = ImageLoadTask.createSized(url, true, true, flag, width, height);
        task.setCallback(this);
        task.setPriority(priority);
        task.setGroup(group);
        task.setImageCache(callback);
        task.setCachePath(key);
        putCallback(task.getSerial(), callback);

        if (requestQueue != null) {
            requestQueue.submit(task);
            nRequest = task.getSerial();
        }

        return nRequest;
    }

    protected synchronized void putCallback(int hash, ImageCallback callback) {
        if (callback != null) {
            WeakReference<ImageCallback> weakCallback = new WeakReference<ImageCallback>(callback);
            callbacks.put(hash, weakCallback);
        }
    }

    private int hashOf(String url) {
        return url == null ? 0 : url.hashCode();
    }

    /**
     * Bypasses the callback registry and the memory cache: the caller's TaskCallback receives
     * results directly, and the task is created with flag 0.
     */
    public int startLoad(String url, int width, int height, int priority, int group,
            TaskCallback callback) {
        int nRequest = -1;
        if (url == null) {
        } else {
            CallbackTask task = ImageLoadTask.createSized(url, false, false, 0, width, height);
            task.setPriority(priority);
            task.setGroup(group);
            if (callback != null) {
                task.setCallback(callback);
            }

            if (requestQueue != null) {
                requestQueue.submit(task);
                nRequest = task.getSerial();
            }
        }
        return nRequest;
    }

    public int loadImage(StringBuilder urlKey, int flag, String url, ImageCallback callback,
            int priority, int group) {
        return loadImageWithTag(urlKey, flag, url, callback, -1, -1, priority, group);
    }

    public int loadImageWithSize(StringBuilder urlKey, int flag, String url, ImageCallback callback,
            int width, int height, int priority) {
        return loadImageWithTag(urlKey, flag, url, callback, width, height, priority, 0);
    }

    public int loadImageWithTag(StringBuilder urlKey, int flag, String url, ImageCallback callback,
            int width, int height, int priority, int group) {
        return loadImageWithKey(urlKey, flag, url, callback, width, height, priority, group, null);
    }

    public int loadImageWithKey(StringBuilder urlKey, int flag, String url, ImageCallback callback,
            int width, int height, int priority, int group, String key) {
        // A flag with none of the three option bits is treated as low quality, so 0x02 becomes
        // 0x202.
        if (isPlainFlag(flag)) {
            flag |= REQ_LOWQUALITY;
        }
        return dispatchLoad(urlKey, flag, url, callback, width, height, priority, group, key);
    }

    private boolean isPlainFlag(int flag) {
        return (flag & (REQ_LOWQUALITY | REQ_LOCAL | REQ_SKIP_MEMORY)) == 0;
    }

    /**
     * Resets the callback's request id and then stamps it with the hash of the local url, so
     * checkRequest can match later results. An empty url is answered at once with an empty key and
     * a null bitmap. The hash string is appended to urlKey so the caller can recognise the key
     * later passed to onBitmapLoaded.
     */
    private int dispatchLoad(StringBuilder urlKey, int flag, String url, ImageCallback callback,
            int width, int height, int priority, int group, String key) {
        int nRequest = -1;

        if (callback == null) {
        } else {
            if (callback instanceof RequestCallback) {
                ((RequestCallback) callback).reset();
            }
            if (TextUtils.isEmpty(url)) {
                callback.onBitmapLoaded("", null);
            } else {
                String localPath = buildLocalUrl(url, width, height, flag);
                int hashCode = hashOf(localPath);
                String hashMd5 = String.valueOf(hashCode);
                if (callback instanceof RequestCallback) {
                    ((RequestCallback) callback).requestId = hashCode;
                }
                if (urlKey != null) {
                    urlKey.append(hashMd5);
                }

                // A memory hit is delivered synchronously and no task is submitted, so the return
                // value stays -1; request types outside 0 to 3 get no callback on a hit.
                Bitmap bmp = getCachedBitmap(localPath, flag);
                if (bmp != null) {
                    int type = getRequestType(flag);
                    switch (type) {
                    case 0:
                    case 3:
                        callback.onBitmapLoaded(hashMd5, bmp);
                        break;
                    case 1:
                        callback.onBitmapLoaded(hashMd5, bmp);
                        break;
                    case 2:
                        callback.onBitmapLoaded(hashMd5, bmp);
                        break;
                    }
                } else {
                    nRequest = submitLoad(url, flag, callback, width, height, priority, group, key);
                }
            }

        }
        return nRequest;
    }

    public String getLocalPath(String url) {
        String localPath = null;
        if (url != null) {
            if (URLUtil.isFileUrl(url)) {
                localPath = url.substring("file://".length());
            } else {
                CacheEntry entry = CacheManager.getEntry(AuthEncoder.encode(url), false);
                if (entry == null) {
                    int pos = url.indexOf("?param");
                    if (pos >= 0) {
                        String subUrl = url.substring(0, pos);
                        entry = CacheManager.getOfflineEntry(AuthEncoder.encode(subUrl));
                    }
                }
                if (entry != null) {
                    localPath = entry.getFilePath();
                }
            }
        }
        return localPath;
    }

    /**
     * Removes the entry so each serial is delivered at most once; returns null if no callback was
     * registered or it has been collected.
     */
    private synchronized ImageCallback takeCallback(int serial) {
        ImageCallback callback = null;
        WeakReference<ImageCallback> reference = callbacks.get(serial);
        if (reference != null) {
            callback = reference.get();
            callbacks.remove(serial);
        }
        return callback;
    }

    void notifyCallback(int hash, ImageCallback callback) {
        if (callback != null) {
            String hashMd5 = String.valueOf(hash);
            callback.onBitmapLoaded(hashMd5, null);
        }
    }

    /**
     * Runs on the main looper and reads the request type from the low byte of the response's width
     * field. A null bitmap is passed through unchanged. Type 1 is rounded before it is cached and
     * delivered, type 2 is cached as decoded, types 0 and 3 are delivered without caching, and any
     * other type gets no callback.
     */
    void handleResult(int nTaskType, Object result) {
        if (result != null) {
            PendingRequest pending = (PendingRequest) result;
            TaskItem response = pending.response;
            String url = response.url;
            Bitmap bmp = response.bitmap;
            ImageCallback callback = pending.callback;
            int hashCode = hashOf(url);
            String hashMd5 = String.valueOf(hashCode);
            if (bmp == null) {
                callback.onBitmapLoaded(hashMd5, bmp);
            } else {
                int type = getRequestType(response.width);
                switch (type) {
                case 0:
                case 3:
                    callback.onBitmapLoaded(hashMd5, bmp);
                    break;
                case 1:
                    // If rounding fails this is null, so nothing is cached and the callback
                    // receives null.
                    Bitmap roundedBmp = BitmapUtils.toRoundedBitmap(bmp);
                    cacheBitmap(url, roundedBmp, 1);// 缓存圆角图片
                    callback.onBitmapLoaded(hashMd5, roundedBmp);
                    break;
                case 2:
                    cacheBitmap(url, bmp, 2);
                    callback.onBitmapLoaded(hashMd5, bmp);
                    break;
                }
            }
        }
    }

    private void postCallback(int hashCode, ImageCallback callback) {
        handler.obtainMessage(CallbackHandler.MSG_NO_CACHE, hashCode, 0, callback).sendToTarget();
    }

    private void postResult(int nTaskType, int errCode, Object result) {
        handler.obtainMessage(CallbackHandler.MSG_DATA_LOADED, nTaskType, errCode, result)
                .sendToTarget();
    }

    /**
     * Only AbstractCallback instances whose request still matches the hash of the failed url are
     * notified. Error code 10005 or a null userData produce no callback, and userData is cast to
     * the url string.
     */
    @Override
    public void onTaskFailure(int errCode, int nTaskType, int hashCode, Object userData) {
        ImageCallback callback = takeCallback(hashCode);
        if (userData != null) {
            if (callback != null && errCode != 10005) {
                if (callback instanceof AbstractCallback) {
                    String url = (String) userData;
                    String hashMd5 = String.valueOf(url.hashCode());
                    int serial = url.hashCode();
                    if (callback.checkRequest(hashMd5, serial)) {
                        postCallback(url.hashCode(), callback);
                    }
                }
            }
        }
    }

    /**
     * Posts the item and its callback to the main looper only when the callback was still
     * registered and its request id equals the hash of the task's url; otherwise the result is
     * dropped.
     */
    @Override
    public void onTaskSuccess(int errCode, int nTaskType, int hashCode, Object result) {
        ImageCallback callback = takeCallback(hashCode);
        if (callback != null && result != null) {
            TaskItem task = (TaskItem) result;
            String url = task.url;
            if (url != null) {
                String hashMd5 = String.valueOf(url.hashCode());
                int serial = url.hashCode();
                if (callback.checkRequest(hashMd5, serial)) {
                    PendingRequest pending = new PendingRequest();
                    pending.callback = callback;
                    pending.response = task;
                    postResult(hashCode, errCode, pending);
                }
            }
        }
    }
}
