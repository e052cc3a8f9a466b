/*
 * Click on a reward fan avatar: opens RewardFansActivity for the current book with code 130 and
 * records a tracking point; book must be non-null here.
 */
package com.netease.pris.activity;

import android.view.View;

import com.netease.library.ui.reward.RewardFansActivity;
import com.netease.pris.stat.EventTracker;

class BookInfoActivity$24$1 implements View.OnClickListener {
    final BookInfoActivity$24 adapter;

    BookInfoActivity$24$1(BookInfoActivity$24 adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        RewardFansActivity.start(this.adapter.activity, this.adapter.activity.book.getId(), 130);
        EventTracker.trackPoint("", new String[]{});
    }
}
