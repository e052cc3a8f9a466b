/*
 * Binder that exposes the PRISServiceOfflineDownload it was built with, so a client in the same
 * process can reach the service after binding.
 */
package com.netease.pris.activity;

import android.os.Binder;

public class OfflineDownloadBinder extends Binder {

    public OfflineDownloadBinder(PRISServiceOfflineDownload service) {
        this.service = service;
    }

    final PRISServiceOfflineDownload service;

}
