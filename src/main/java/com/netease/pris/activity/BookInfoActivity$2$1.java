/*
 * Click handler for one related-book row: it records the click position and title, opens the entry
 * in SubsInfoActivity, and logs two action events that tie the entry to the current book.
 */
package com.netease.pris.activity;

import android.view.View;

import com.netease.library.ui.base.adapter.BaseViewHolder;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;

class BookInfoActivity$2$1 implements View.OnClickListener {
    final BookInfoActivity$2 adapter;
    final AtomEntry item;
    final BaseViewHolder viewHolder;

    BookInfoActivity$2$1(BookInfoActivity$2 adapter, AtomEntry atomEntry, BaseViewHolder baseViewHolder) {
        this.adapter = adapter;
        this.item = atomEntry;
        this.viewHolder = baseViewHolder;
    }

    @Override
    public void onClick(View v) {
        // A null entry makes the click do nothing.
        if (this.item != null) {
            // getAdapterPosition is read at click time, so it gives the row's current place in the
            // list, not the place it had when bound.
            EventTracker.trackBdBookClickRelative(this.viewHolder.getAdapterPosition(), this.item.getTitleText());
            if (this.adapter.activity.book != null) {
                EventTracker.trackPoint("", new String[]{});
            }
            SubsInfoActivity.startWithArticle(this.adapter.activity, this.item);
            // These log calls read book directly, so book must be non-null when a row is clicked.
            ActionTracker.logEvent(this.adapter.activity.getLogName(), 1602, this.item.getTitleText(), this.adapter.activity.book.getTitle());
            ActionTracker.logEvent(4119, this.item.getEntryId(), this.adapter.activity.getPageName(), this.adapter.activity.book.getId());
        }
    }
}
