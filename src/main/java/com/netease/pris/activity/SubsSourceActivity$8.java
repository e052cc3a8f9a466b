/*
 * Watches the article cursor for changes; while the activity's empty view is hidden it counts
 * change notifications, then sets that view to gone and clears the count.
 */
package com.netease.pris.activity;

import android.database.ContentObserver;
import android.os.Handler;
import android.view.View;

class SubsSourceActivity$8 extends ContentObserver {
    final SubsSourceActivity activity;
    /**
     * The count lives as long as this observer and is not cleared when the empty view becomes
     * visible.
     */
    private int changeCount = 0;
    
    SubsSourceActivity$8(final SubsSourceActivity activity, final Handler handler) {
        super(handler);
        this.activity = activity;
    }
    
    @Override
    public void onChange(final boolean selfChange) {
        // counts changes only while the empty view is hidden
        if (this.activity.emptyView != null && View.GONE == this.activity.emptyView.getVisibility()) {
            this.changeCount++;
            // Example: two changes while hidden and loading bring the count to 2 and reset it to
            // 0. If loading is false, the count keeps growing and resets at the first later change
            // that arrives while loading.
            if (this.changeCount >= 2 && this.activity.loading) {
                this.activity.emptyView.setVisibility(View.GONE);
                this.changeCount = 0;
            }
        }
    }
}
