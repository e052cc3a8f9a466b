package com.netease.ad;

import com.netease.ad.document.AdItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves the ads of one category and location. With the stand-in ad service nothing is fetched,
 * so the cache stays empty and getAd returns null.
 */
public class FlexAdController {

    private final HashMap<String, String> params;
    private final List<AdItem> cache = new ArrayList<AdItem>();
    private boolean destroyed;

    FlexAdController(HashMap<String, String> params) {
        this.params = params;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public AdInfo getAd() {
        return destroyed || cache.isEmpty() ? null : new AdInfo(cache.get(0));
    }

    /**
     * The first cached ad whose location matches.
     */
    public AdInfo getAd(String location) {
        if (destroyed) {
            return null;
        }
        for (AdItem item : cache) {
            if (location == null || location.equals(item.getLocation())) {
                return new AdInfo(item);
            }
        }
        return null;
    }

    public List<AdItem> getCache() {
        return cache;
    }

    public void destroy() {
        destroyed = true;
        cache.clear();
    }
}
