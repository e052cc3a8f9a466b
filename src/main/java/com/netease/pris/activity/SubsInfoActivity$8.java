/*
 * Handles taps on a related-item view. The view's tag holds its index, set in showUserLikes, which
 * selects the entry from userLikeAdapter. The handler tracks the click, opens that entry's detail
 * page and logs two events naming both the entry and the current source.
 */
package com.netease.pris.activity;

import android.view.View;

import com.netease.pris.atom.AtomEntry;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;

class SubsInfoActivity$8 implements View.OnClickListener {
    final SubsInfoActivity activity;

    SubsInfoActivity$8(SubsInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            // A missing or non-Integer tag throws here and is caught below, so the tap is dropped
            // with a stack trace.
            int position = ((Integer) v.getTag()).intValue();
            AtomEntry entry = activity.userLikeAdapter.getItemAt(position);
            if (entry != null) {
                EventTracker.trackSdSourceClickRelative(position, entry.getTitleText());
                // startWithArticle picks BookInfoActivity or this activity from the entry's book
                // status.
                SubsInfoActivity.startWithArticle(activity, entry);
                ActionTracker.logEvent(activity.getLogName(),
                        1602,
                        entry.getTitleText(),
                        activity.subscribe.getTitle());
                ActionTracker.logEvent(4119,
                        entry.getEntryId(), activity.getPageName(),
                        activity.subscribe.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
