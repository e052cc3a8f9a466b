/*
 * Answers setBoolean for five setting keys by returning the app's current state for that setting;
 * nothing is written. Any other key returns aValue unchanged.
 */
package com.netease.pris.activity;

import com.netease.common.prefs.SettingsStore;
import com.netease.pris.app.PrisApp;

public class SettingsValueProvider implements SettingsStore {
    
    @Override
    public boolean setBoolean(String aKey, boolean aValue) {
        if ("system_setting_offline".equals(aKey)) {
            // True only when the offline download network type is EAny.
            return OfflineDownloadMgrActivity.getNetworkType(PrisApp.getInstance()) == GalleryActionCallback.EAny;
        } else if ("system_setting_text_mode".equals(aKey)) {
            return PRISActivitySetting.isTextMode(PrisApp.getInstance());
        } else if ("system_setting_night_mode".equals(aKey)) {
            return PRISActivitySetting.isOfflineMode(PrisApp.getInstance());
        } else if ("system_download_only_wifi".equals(aKey)) {
            return PRISActivitySetting.isPicDownloadModeNew(PrisApp.getInstance());
        } else if ("system_setting_synchronous".equals(aKey)) {
            return PRISActivitySetting.isSynchronous(PrisApp.getInstance());
        }

        return aValue;
    }

}
