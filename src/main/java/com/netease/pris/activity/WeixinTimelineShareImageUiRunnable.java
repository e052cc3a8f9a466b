package com.netease.pris.activity;

import android.graphics.Bitmap;

import com.netease.pris.app.PrisApp;
import com.netease.pris.wxapi.WXShareHelper;

/**
 * Runs on the UI thread. The last flag is true, unlike WeixinShareImageUiRunnable. It stores the
 * share id and sets sourceType to 16.
 */
class WeixinTimelineShareImageUiRunnable implements Runnable {
    final WeixinTimelineShareImageLoadRunnable runnable;
    final Bitmap bitmap;

    WeixinTimelineShareImageUiRunnable(WeixinTimelineShareImageLoadRunnable r, Bitmap b) {
        runnable = r;
        bitmap = b;
    }

    @Override
    public void run() {
        runnable.handler.activity.shareId = WXShareHelper.shareWebpage(PrisApp
                .getInstance().getWxApi(), runnable.handler.description,
                        runnable.handler.url, runnable.handler.content, bitmap, false,true);
        runnable.handler.activity.sourceType = 16;
    }
}
