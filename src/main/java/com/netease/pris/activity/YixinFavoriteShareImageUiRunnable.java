/*
 * UI-thread half of the Yixin favorite share: calls YXMessageHelper.shareArticle with the
 * handler's description, url and content, the possibly null bitmap, false and mode 2, then keeps
 * the returned id in activity.shareId.
 */
package com.netease.pris.activity;

import android.graphics.Bitmap;

import com.netease.pris.app.PrisApp;
import com.netease.pris.yxapi.YXMessageHelper;

class YixinFavoriteShareImageUiRunnable implements Runnable {
    final YixinFavoriteShareImageLoadRunnable runnable;
    final Bitmap bitmap;

    YixinFavoriteShareImageUiRunnable(YixinFavoriteShareImageLoadRunnable r, Bitmap b) {
        runnable = r;
        bitmap = b;
    }

    @Override
    public void run() {
        runnable.handler.activity.shareId = YXMessageHelper.shareArticle(PrisApp.getInstance()
                .getYixinApi(), runnable.handler.description,
                        runnable.handler.url, runnable.handler.content, bitmap,
                        false, 2);
        // 29 is also the source name that shareToYixinFavorite logs under.
        runnable.handler.activity.sourceType = 29;
    }
}
