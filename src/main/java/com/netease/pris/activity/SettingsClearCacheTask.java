/*
 * Clears one kind of cache on a background thread while PRISActivitySetting shows a progress
 * dialog, then dismisses the dialog and shows a toast. Type 0 clears the general cache, type 1
 * clears the offline cache and article templates, and type 2 sends a cache clean request to the
 * service. Any other type clears nothing but still shows the general toast.
 */
package com.netease.pris.activity;

import android.os.AsyncTask;

import com.netease.b.subscribe.ToastUtils;
import com.netease.juvpris.R;
import com.netease.pris.template.ArticleTemplate;
import com.netease.service.task.ServiceFacade;
import com.netease.net.cache.CacheManager;

class SettingsClearCacheTask extends AsyncTask<Void, Void, Void> {

    final PRISActivitySetting setting;

    private int type = 0;

    public SettingsClearCacheTask(PRISActivitySetting setting, int aType) {
        this.setting = setting;
        type = aType;
    }

    @Override
    protected void onPreExecute() {
        setting.showClearProgressDialog(type);
    }

    @Override
    protected Void doInBackground(final Void... params) {
        return runClearTask(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onClearFinished(result);
    }

    protected Void runClearTask(final Void... params) {
        if (type == 0) {
            CacheManager.clearCache();
        } else if (type == 1) {
            CacheManager.clearOfflineCache();
            ArticleTemplate.clearTemplates();
        } else if (type == 2) {
            ServiceFacade.getInstance().sendCacheCleanRequest();
            // The one-second sleep keeps the dialog up after the request is sent; an interrupt
            // just ends the wait early.
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }
        }
        return null;
    }

    protected void onClearFinished(final Void result) {
        setting.dismissProgressDialog();
        int toastTextId = R.string.cache_already_cleared_toast_text;
        // Types 0 and 1 set the matching preference title to "0B" without measuring again; type 2
        // leaves the titles unchanged.
        if (type == 0) {
            setting.clearCachePref.setTitle(setting.getString(R.string.pref_clear_cache_title,
                    "0B"));
        } else if (type == 1) {
            setting.clearOfflineCachePref.setTitle(setting.getString(
                    R.string.pref_clear_offline_download_cache_title, "0B"));
            toastTextId = R.string.offline_cache_already_cleared_toast_text;
        } else if (type == 2) {
            toastTextId = R.string.invalid_cache_already_cleared_toast_text;
        }
        ToastUtils.showToast(setting, toastTextId);
    }

}
