/*
 * Handles the answer to the prompt request whose id the activity holds in mPromptRequestId. On
 * success or failure that id is reset to -1, so any later answer for the same request is ignored.
 * On success it shows the prompt toast when info is present. It then moves the stored offline-read
 * article ids onto the counted ids for the current user.
 */
package com.netease.pris.activity;

import android.text.TextUtils;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.b.subscribe.ToastUtils;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;

class ArticleContentActivity$4 extends SocialResponseHandler {
    final ArticleContentActivity this$0;

    ArticleContentActivity$4(ArticleContentActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onPrompt(int request, AppPromptInfo info) {
        if (this.this$0.mPromptRequestId == request) {
            this.this$0.mPromptRequestId = -1;
            String userId = ServiceFacade.getInstance().getUserName();
            if (info != null) {
                ToastUtils.showPromptToast(ShareTextHelper.getContext(), info);
                // The last speech book info is stored only when a prompt was actually shown, but
                // the id move below runs either way.
                AppPrefs.setLastSpeechBookInfo(userId, this.this$0.mLastSpeechBookInfo);
            }
            // Move the offline-read ids over to the counted ids
            String lastPrompt = AppPrefs.getReadArticleCountedId(userId);
            String currPrompt = AppPrefs.getReadArticleOfflineId(userId);
            // The two strings are joined with no separator: counted "X" plus offline "Y" gives
            // "XY". When nothing has been counted yet, the offline string is copied as it is.
            if (!TextUtils.isEmpty(lastPrompt)) {
                currPrompt = lastPrompt + currPrompt;
            }
            AppPrefs.setReadArticleCountedId(userId, currPrompt);
            // Emptying the offline ids after copying keeps the same ids from being appended a
            // second time on the next prompt.
            AppPrefs.setReadArticleOfflineId(userId, "");
        }
    }

    @Override
    public void onPromptFailed(int request, int errorCode, String msg) {
        if (this.this$0.mPromptRequestId == request) {
            this.this$0.mPromptRequestId = -1;
        }
    }
}
