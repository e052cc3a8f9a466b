package com.netease.image.video;

import android.text.TextUtils;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.netease.net.cache.CacheManager;
import com.netease.pris.activity.view.InformationFlowAdView;
import com.netease.pris.image.DeviceUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Ad videos of the information flow: finds the local copy of a video in the video cache directory
 * and remembers which articles have already auto-played, so each plays by itself once. The list
 * calls start the cached videos of the ad rows on screen when the list is shown on Wi-Fi.
 */
public class VideoCacheManager {

    private static VideoCacheManager instance;

    private final Set<String> autoPlayed = new HashSet<String>();

    /** False while the list's page is hidden; visible rows start no video then. */
    private boolean userVisible = true;

    public static synchronized VideoCacheManager getInstance() {
        if (instance == null) {
            instance = new VideoCacheManager();
        }
        return instance;
    }

    private VideoCacheManager() {
    }

    /**
     * The cached file of the video at url, named by the url's hash in CacheManager.getVideoDir().
     */
    private File getVideoFile(String url) {
        return new File(CacheManager.getVideoDir(), String.valueOf(url.hashCode()));
    }

    /**
     * The local path of the video at url, or null when it is not cached.
     */
    public String getCachedVideoPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        File file = getVideoFile(url);
        return file.isFile() && file.length() > 0 ? file.getAbsolutePath() : null;
    }

    public synchronized boolean isAutoPlayed(String articleId) {
        return articleId != null && autoPlayed.contains(articleId);
    }

    public synchronized void setAutoPlayed(String articleId, boolean played) {
        if (articleId == null) {
            return;
        }
        if (played) {
            autoPlayed.add(articleId);
        } else {
            autoPlayed.remove(articleId);
        }
    }

    /**
     * Lets each ad row on screen start its cached video, unless the page is hidden. With
     * userVisibleOnly false the page's last visibility is not consulted.
     */
    public void checkVideoPlay(ListView listView, ListAdapter adapter, boolean userVisibleOnly) {
        if (listView == null || adapter == null || (userVisibleOnly && !userVisible)) {
            return;
        }
        boolean isWifi = DeviceUtils.isWifi();
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            InformationFlowAdView adView = findAdView(child);
            if (adView != null && adView.getVisibility() == View.VISIBLE) {
                adView.updateAd(isWifi, adView.getAdItem());
            }
        }
    }

    public void resume(ListView listView, ListAdapter adapter) {
        checkVideoPlay(listView, adapter, true);
    }

    public void setUserVisible(ListView listView, ListAdapter adapter, boolean visible) {
        userVisible = visible;
        if (visible) {
            checkVideoPlay(listView, adapter, true);
        }
    }

    private static InformationFlowAdView findAdView(View view) {
        if (view instanceof InformationFlowAdView) {
            return (InformationFlowAdView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                InformationFlowAdView found = findAdView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
