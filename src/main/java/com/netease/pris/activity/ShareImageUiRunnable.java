package com.netease.pris.activity;

import android.graphics.Bitmap;

import com.netease.pris.app.PrisApp;
import com.netease.pris.yxapi.YXMessageHelper;

/**
 * Runs on the UI thread. It keeps the returned share id and marks the source as 28. Mode 1 differs
 * from mode 2 in runnable 2 and mode 0 in runnable 3.
 */
class ShareImageUiRunnable implements Runnable {
    final ShareImageLoadRunnable runnable;
    final Bitmap bitmap;

    ShareImageUiRunnable(ShareImageLoadRunnable r, Bitmap b) {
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
