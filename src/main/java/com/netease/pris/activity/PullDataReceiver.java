/*
 * Reacts to the pull_data_intent broadcast by starting an unread check and recording its request
 * id on the activity.
 */
package com.netease.pris.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.pris.social.SocialTaskManager;

class PullDataReceiver extends BroadcastReceiver {

    final MainGridActivity activity;

    PullDataReceiver(MainGridActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if ("pull_data_intent".equals(intent.getAction())) {
            if ("pull_data_intent".equals(intent.getAction())) {
                int id = SocialTaskManager.checkUnreadRequest();
                // The id is dropped when the activity has no pendingRequests list.
                if (activity.pendingRequests != null) {
                    activity.pendingRequests.add(id);
                }
            }
        }
    }
}
