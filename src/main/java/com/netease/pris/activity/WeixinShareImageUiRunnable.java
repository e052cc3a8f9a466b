package com.netease.pris.activity;

import android.graphics.Bitmap;

import com.netease.pris.app.PrisApp;
import com.netease.pris.wxapi.WXShareHelper;

/**
 * Runs on the UI thread. Both flags are false, which separates it from
 * WeixinTimelineShareImageUiRunnable. It stores the share id and sets sourceType to 15.
 */
class WeixinShareImageUiRunnable implements Runnable {
    final WeixinShareImageLoadRunnable runnable;
    final Bitmap bitmap;
    WeixinShareImageUiRunnable(WeixinShareImageLoadRunnable r,Bitmap b) {
        runnable = r;
        bitmap = b;
    }

    @Override
    public void run() {
        runnable.handler.activity.shareId = WXShareHelper.shareWebpage(PrisApp
                .getInstance().getWxApi(), runnable.handler.description,
                        runnable.handler.url, runnable.handler.content, bitmap, false, false);
        runnable.handler.activity.sourceType = 15;
    }
}
