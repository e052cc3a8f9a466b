/*
 * UI-thread half of the Alipay share: passes the handler's description, url and content, plus the
 * downloaded bitmap (which may be null), to AlipayShareHelper.shareWebPage and stores the returned
 * id in activity.shareId.
 */
package com.netease.pris.activity;

import android.graphics.Bitmap;

import com.netease.pris.apshare.AlipayShareHelper;
import com.netease.pris.app.PrisApp;

class AlipayShareImageUiRunnable implements Runnable {
    final AlipayShareImageLoadRunnable runnable;
    final Bitmap bitmap;

    AlipayShareImageUiRunnable(AlipayShareImageLoadRunnable r, Bitmap b) {
        runnable = r;
        bitmap = b;
    }

    @Override
    public void run() {
        runnable.handler.activity.shareId = AlipayShareHelper.shareWebPage(
                PrisApp.getInstance().getAlipayApi(),
                        runnable.handler.description, runnable.handler.url,
                        runnable.handler.content, bitmap, false ,false);
        // This is the same code 32 that shareToAlipay logs under.
        runnable.handler.activity.sourceType = 32;
    }
}
