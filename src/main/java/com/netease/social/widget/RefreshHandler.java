/*
 * Starts a MessageLoadTask for the owning SocialMessageView when the list's refresh toggle fires,
 * unless one is already stored in the owner's loadTask field.
 */
package com.netease.social.widget;

import android.os.AsyncTask;
import android.os.Build;

import com.netease.pris.activity.view.OnToggleListener;

class RefreshHandler implements OnToggleListener {
    private final SocialMessageView owner;

    RefreshHandler(SocialMessageView owner) {
        this.owner = owner;
    }

    @Override
    public void onToggled(boolean refresh) {
        if (owner.loadTask == null) {
            owner.loadTask = new MessageLoadTask(owner, owner.context);
            // From Honeycomb on, plain execute() runs tasks one at a time on a shared serial
            // executor, so the thread pool executor is requested explicitly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                owner.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
            else {
                owner.loadTask.execute(new Void[0]);
            }
        }
    }
}
