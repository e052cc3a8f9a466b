package com.netease.pris.activity.view;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.netease.image.ImageCallback;
import com.netease.image.ImageLoader;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads the pictures of a batch of regions of an article page through the image loader; as each
 * one arrives its cached file is handed to the page's script, which shows it in place.
 */
class ImageBatchTask implements ImageCallback {

    final ArticleContentFragment owner;
    final List<PageRegion> regions;
    /** image loader request id -> the region it fills */
    private final Map<Integer, PageRegion> requests = new ConcurrentHashMap<Integer, PageRegion>();
    private volatile boolean cancelled;

    ImageBatchTask(ArticleContentFragment owner, List<PageRegion> regions) {
        this.owner = owner;
        this.regions = regions;
    }

    /** visible: the regions are on screen, so their pictures go first. */
    void start(boolean visible) {
        int priority = visible ? 4 : 2;
        for (PageRegion region : regions) {
            if (cancelled || TextUtils.isEmpty(region.src)) {
                continue;
            }
            int id = ImageLoader.getInstance().loadImage(new StringBuilder(region.src), 0, region.src, this, priority, 0);
            requests.put(id, region);
        }
    }

    Map<Integer, PageRegion> getRequests() {
        return requests;
    }

    void cancel(boolean mayInterrupt) {
        cancelled = true;
    }

    void cancelRequests() {
        for (Integer id : requests.keySet()) {
            ImageLoader.getInstance().stopRequest(id);
        }
        requests.clear();
        owner.imageLoaders.remove(this);
    }

    @Override
    public void onBitmapLoaded(String url, Bitmap bmp) {
        if (cancelled || url == null) {
            return;
        }
        for (Map.Entry<Integer, PageRegion> entry : requests.entrySet()) {
            PageRegion region = entry.getValue();
            if (!url.equals(region.src)) {
                continue;
            }
            requests.remove(entry.getKey());
            String path = ImageLoader.getInstance().getLocalPath(url);
            if (bmp != null && path != null && owner.webView != null) {
                owner.webView.loadUrl("javascript:loadImgSrc('" + escape(region.name) + "','" + escape(path) + "','"
                        + entry.getKey() + "','1')");
            }
        }
        if (requests.isEmpty()) {
            owner.imageLoaders.remove(this);
        }
    }

    @Override
    public boolean checkRequest(String hashKey, int hashCode) {
        return !cancelled && requests.containsKey(hashCode);
    }

    private static String escape(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
    }
}
