/*
 * Receives feed results from the task manager and completes a push-message fetch that
 * SocialMessageView started. When the result id matches the view's pending push id, it clears that
 * id and the new-push count. If the returned notification holds exactly one message, it opens that
 * message, but only while the view's activity is on top.
 */
package com.netease.social.widget;

import com.netease.framework.ActivityStack;
import com.netease.pris.ResultHandler;
import com.netease.pris.atom.PRISNotification;
import com.netease.pris.atom.PRISNotification.PrisMessage;
import com.netease.pris.atom.data.UIPushMessage;
import com.netease.pris.protocol.FeedResponse;
import com.netease.settings.AppPrefs;

import java.util.List;

class PushResponseHandler extends ResultHandler {
    private final SocialMessageView owner;

    PushResponseHandler(SocialMessageView owner) {
        this.owner = owner;
    }

    @Override
    public void notifyFeedUpdate(int pid, FeedResponse response) {
        if (owner.pendingPushId == pid && owner.listView != null) {
            // Resetting the id first means a later result with the same id is not handled a second
            // time.
            owner.pendingPushId = -1;
            AppPrefs.setNewPushCount(0);
            if (response != null && response.feed != null) {
                PRISNotification notification = response.feed.getNotification();
                if (notification != null) {
                    List<PrisMessage> messages = notification.getMessages();
                    // Zero or several messages leave the user on the list; only a single message
                    // is opened directly.
                    if (messages != null && messages.size() == 1) {
                        UIPushMessage message = new UIPushMessage(messages.get(0).getContent());
                        // Skips navigation when another activity has come to the front while the
                        // request was running.
                        if (ActivityStack.getInstance().getTopActivity() == owner.context) {
                            SocialMessageView.handleMessageClick(owner.context, message, 0);
                        }
                    }
                }
            }
        }
    }
}
