/*
 * Click on a book topic item: it takes the Subscribe behind the tagged BookTopicViewItem, records
 * topic tracking, and opens the topic either as a list screen or as a web page.
 */
package com.netease.pris.activity;

import android.text.TextUtils;
import android.view.View;

import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.mall.view.BookTopicViewItem;
import com.netease.pris.mall.view.activity.MallCommonListActivity;
import com.netease.pris.stat.EventTracker;

class BookInfoActivity$26 implements View.OnClickListener {
    final BookInfoActivity activity;

    BookInfoActivity$26(BookInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Subscribe subscribe = ((BookTopicViewItem) v.getTag()).getSubscribe();
        // The topic title is recorded on every click, before the book check.
        EventTracker.trackBdBookTopic(true, subscribe.getTitle());
        if (this.activity.book != null) {
            EventTracker.trackPoint("", new String[]{});
        }
        // topics without a preview link open as a list, others in the browser
        if (TextUtils.isEmpty(subscribe.getLink_SubPreview())) {
            // The list screen gets the topic title and its alternate link, with the final flag set
            // to true.
            MallCommonListActivity.start(this.activity.context, subscribe.getTitle(), subscribe.getLink_Alernate(), true);
        } else {
            // BrowserActivity receives the preview link together with codes 100 and 40.
            BrowserActivity.startForUrl(this.activity.context, subscribe.getLink_SubPreview(), 100, 40);
        }
    }
}
