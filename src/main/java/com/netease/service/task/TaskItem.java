/*
 * Plain holder for one item's title, url, cache loader, flags and an optional payload. No
 * constructor sets bitmap, width, position or enabled, so those keep their defaults until assigned
 * directly.
 */
package com.netease.service.task;

import android.graphics.Bitmap;

import com.netease.cache.CacheEntry;

public class TaskItem {
    public String title;
    public String url;
    public CacheEntry loader;
    public int flags;
    public Bitmap bitmap;
    public int width;
    public Object payload;
    public int position;
    public boolean enabled;
    public TaskItem() {
    }
    public TaskItem(String title, String url, CacheEntry loader, int flags) {
        this.title = title;
        this.url = url;
        this.loader = loader;
        this.flags = flags;
    }
    public TaskItem(String title, String url, CacheEntry loader, int flags, Object payload) {
        this.title = title;
        this.url = url;
        this.loader = loader;
        this.flags = flags;
        this.payload = payload;
    }
}
