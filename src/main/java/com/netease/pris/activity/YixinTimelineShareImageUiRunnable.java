package com.netease.pris.activity;

import android.graphics.Bitmap;

import com.netease.pris.app.PrisApp;
import com.netease.pris.yxapi.YXMessageHelper;

/**
 * Runs on the UI thread. It keeps the returned share id and marks the source as 28. Mode 1 differs
 * from mode 2 in YixinFavoriteShareImageUiRunnable and mode 0 in YixinShareImageUiRunnable.
 */
class YixinTimelineShareImageUiRunnable implements Runnable {
    final YixinTimelineShareImageLoadRunnable runnable;
    final Bitmap bitmap;

    YixinTimelineShareImageUiRunnable(YixinTimelineShareImageLoadRunnable r, Bitmap b) {
        runnable = r;
        bitmap = b;
    }

    @Override
    public void run() {
        runnable.handler.activity.shareId = YXMessageHelper.shareArticle(PrisApp.getInstance()
                .getYixinApi(), runnable.handler.description,
                        runnable.handler.url, runnable.handler.content, bitmap,
                        false, 1);
        runnable.handler.activity.sourceType = 28;
    }
}
