/*
 * UI-thread half of the plain Yixin share: calls YXMessageHelper.shareArticle with the handler's
 * description, url and content, the possibly null bitmap, false and mode 0, then keeps the
 * returned id in activity.shareId.
 */
package com.netease.pris.activity;

import android.graphics.Bitmap;

import com.netease.pris.app.PrisApp;
import com.netease.pris.yxapi.YXMessageHelper;

class YixinShareImageUiRunnable implements Runnable {
    final YixinShareImageLoadRunnable runnable;
    final Bitmap bitmap;

    YixinShareImageUiRunnable(YixinShareImageLoadRunnable r, Bitmap b) {
        runnable = r;
        bitmap = b;
    }

    @Override
    public void run() {
        runnable.handler.activity.shareId = YXMessageHelper.shareArticle(PrisApp.getInstance()
                .getYixinApi(), runnable.handler.description,
                        runnable.handler.url, runnable.handler.content, bitmap,
                        false, 0);
        // Code 27 matches the source name that shareToYixin logs under.
        runnable.handler.activity.sourceType = 27;
    }
}
