/*
 * Runs off the UI thread to query the stored articles for the activity's subscription, and hands
 * the list building to SubsSourceActivity$7$1 through runOnUiThread. On success it stores the
 * cursor on the activity and registers the activity's content observer on it. For offline
 * subscriptions it also sets the activity's template, reading it from the offline store for
 * special topics. The topic and needsRefresh values are only kept for the UI runnable.
 */
package com.netease.pris.activity;

import android.database.Cursor;

import com.netease.pris.atom.AtomFeed;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.OfflineStore;
import com.netease.pris.cache.TmpArticleStore;

class SubsSourceActivity$7 extends Thread {
    final SubsSourceActivity activity;
    final AtomFeed topic;
    final boolean needsRefresh;
    
    SubsSourceActivity$7(final SubsSourceActivity activity, final AtomFeed topic, final boolean needsRefresh) {
        super();
        this.activity = activity;
        this.topic = topic;
        this.needsRefresh = needsRefresh;
    }
    
    @Override
    public void run() {
        final Cursor cursor = TmpArticleStore.queryArticlesForSubscribe(this.activity.context, this.activity.subscribe);
        // When the query returns null nothing changes and no UI work is posted.
        if (cursor != null) {
            this.activity.cursor = cursor;
            // Without an observer the cursor is stored but the runnable is never posted, so the
            // list is not built.
            if (this.activity.cursorObserver != null) {
                this.activity.cursor.registerContentObserver(this.activity.cursorObserver);
                if (this.activity.subscribe.isFromOffline()) {
                    if (this.activity.subscribe.isSpecialTopic()) {
                        final Subscribe offlineSubscribe = OfflineStore.loadOfflineInfo(this.activity.subscribe);
                        // If no offline info loads, template keeps whatever value it had before.
                        if (offlineSubscribe != null) {
                            this.activity.template = offlineSubscribe.getTmplateParam();
                        }
                    }
                    else {
                        this.activity.template = this.activity.subscribe.getTmplateParam();
                    }
                }
                this.activity.runOnUiThread(new SubsSourceActivity$7$1(this));
            }
        }
    }
}
