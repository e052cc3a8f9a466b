package com.netease.comic.imageload;

import android.os.Looper;

/**
 * The memory cache of decoded pages is read and written on the main thread only; check fails
 * loudly when it is reached from another thread.
 */
class CacheChecker {
    static void check() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("the page cache is used off the main thread");
        }
    }
}
