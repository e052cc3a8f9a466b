/*
 * Shows a success or error toast from string resources when the task finishes. The task type,
 * parameter, status code and data are ignored.
 */
package com.netease.pris.ydnote;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.task.TaskCallback;
import com.netease.juvpris.R;

class FavoriteYdNoteListener implements TaskCallback {

    @Override
    public void onTaskSuccess(int aType, int aParam, int aStatusCode,
            Object aData) {
        // Posting to a Handler on the main looper shows the toast on the UI thread, whichever
        // thread calls back.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The context comes from ShareTextHelper rather than from the task callback.
                Context context = ShareTextHelper.getContext();
                ToastUtils.showToast(context,
                        R.string.article_fovarite_ydnote_ok_toast);
            }
        });

    }

    @Override
    public void onTaskFailure(int aType, int aParam, int aStatusCode,
            Object aData) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Context context = ShareTextHelper.getContext();
                ToastUtils.showToast(context,
                        R.string.article_fovarite_ydnote_error_toast);
            }
        });
    }
}
