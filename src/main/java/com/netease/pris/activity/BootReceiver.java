package com.netease.pris.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * After a reboot, schedules the auto offline download again. OfflineDownloadMgrActivity enables
 * this receiver only while auto-download is on.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
                && OfflineDownloadMgrActivity.isAutoDownloadEnabled(context)) {
            PRISServiceOfflineDownload.scheduleAutoDownload(context);
        }
    }
}
