/*
 * Clears a cache off the UI thread for the owner screen. It shows progress before starting and, in
 * the background, clears the offline cache only when mode is 1. Afterwards it dismisses the
 * progress and, for mode 1, shows a toast. Any other mode value just shows and dismisses the
 * progress.
 */
package com.netease.pris.activity;

import android.os.AsyncTask;

import com.netease.b.subscribe.ToastUtils;
import com.netease.net.cache.CacheManager;
import com.netease.juvpris.R;

class ClearCacheTask extends AsyncTask<Void, Void, Void> {
    final OfflineDownloadError owner;
    private int mode = 1;

    public ClearCacheTask(OfflineDownloadError a, int mode) {
        owner = a;
        this.mode = mode;
    }

    @Override
    protected void onPreExecute() {
        owner.showClearProgress(mode);
    }

    @Override
    protected Void doInBackground(Void... params) {
        return clearCache(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onCacheCleared(result);
    }

    protected Void clearCache(Void... params) {
        if (mode == 1) {
            CacheManager.clearOfflineCache();
        }
        return null;
    }

    protected void onCacheCleared(Void result) {
        // Progress is dismissed for every mode, even those that did no work.
        owner.dismissProgress();
        if (mode == 1) {
            ToastUtils.showToast(owner, R.string.offline_cache_already_cleared_toast_text);
        }
    }

}
