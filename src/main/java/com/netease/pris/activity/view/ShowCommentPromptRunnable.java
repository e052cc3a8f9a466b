/*
 * Shows the prompt toast for a posted comment, using the fragment's context. CommentResultCallback
 * posts it 500 ms after the reply arrives.
 */
package com.netease.pris.activity.view;

import com.netease.b.subscribe.ToastUtils;
import com.netease.pris.social.data.AppPromptInfo;

class ShowCommentPromptRunnable implements Runnable
{
    final CommentResultCallback callback;
    final AppPromptInfo info;
    ShowCommentPromptRunnable(CommentResultCallback _callback, AppPromptInfo _info)
    {
        callback = _callback;
        info = _info;
    }

    public void run()
    {
        ToastUtils.showPromptToast(callback.contentItem.context, info);
    }
}
