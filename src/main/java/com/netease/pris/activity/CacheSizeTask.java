/*
 * Runs on a background thread to collect the device storage paths into setting.cachePaths and to
 * find the parent of the active cache root. Back on the main thread, it shows that directory's
 * label in the "system_cache_root_set" preference.
 */
package com.netease.pris.activity;

import android.os.AsyncTask;

import com.netease.pris.activity.view.NeteasePreference;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.image.ScreenUtils;
import com.netease.net.cache.CacheManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * 获取存储路径列表及缓存根目录
 * 
 */
@SuppressWarnings("rawtypes")
class CacheSizeTask extends AsyncTask {

    final PRISActivitySetting setting;

    CacheSizeTask(PRISActivitySetting setting) {
        this.setting = setting;
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        return computeCacheSize((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        updateCacheRootDesc((File) result);
    }

    protected File computeCacheSize(final Void... params) {
        HashSet<String> paths = DeviceUtils.getStoragePaths();
        // The list is replaced on each run and is filled from a HashSet, so path order is not
        // fixed.
        setting.cachePaths = new ArrayList<String>();
        setting.cachePaths.addAll(paths);

        // Without a mounted SD card the result is null, and getSdcardLabel then receives null.
        if (ScreenUtils.isSdCardMounted()) {
            return new File(CacheManager.getActiveRootDir()).getParentFile();
        }
        return null;
    }

    protected void updateCacheRootDesc(final File root) {
        NeteasePreference preference = (NeteasePreference) setting
                .findPreference("system_cache_root_set");
        preference.setDesc(setting.getSdcardLabel(root, false));
    }

}
