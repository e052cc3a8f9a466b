/*
 * Shows the prompt toast for a praise success, using the application instance as context rather
 * than the fragment's. CommentResultCallback posts it 1 s after the reply.
 */
package com.netease.pris.activity.view;

import com.netease.b.subscribe.ToastUtils;
import com.netease.pris.app.PrisApp;
import com.netease.pris.social.data.AppPromptInfo;

class ShowPromptRunnable implements Runnable
{
    final CommentResultCallback callback;
    final AppPromptInfo info;
    ShowPromptRunnable(CommentResultCallback _callback, AppPromptInfo _info)
    {
        callback = _callback;
        info = _info;
    }

    public void run()
    {
        ToastUtils.showPromptToast(PrisApp.getInstance(), info);
    }
}
