package com.netease.pris.activity;

import android.database.ContentObserver;
import android.os.Handler;

class WBSettingObserver extends ContentObserver {

    final PRISActivityWBSetting setting;

    public WBSettingObserver(PRISActivityWBSetting setting, Handler handler) {
        super(handler);
        this.setting = setting;
    }

    @Override
    public void onChange(final boolean selfChange) {
        // A null or closed cursor is not requeried, but the list below is still rebuilt.
        if (setting.cursor != null && !setting.cursor.isClosed()) {
            setting.cursor.requery();
        }
        setting.rebuildAccountList();
        super.onChange(selfChange);
    }

}
