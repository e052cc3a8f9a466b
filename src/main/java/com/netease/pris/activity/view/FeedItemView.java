/*
 * Builds a feed-list row in code: a horizontal row with a title and an unread count. The
 * constructor creates the views once and tags the root with this holder, setFeed refills them for
 * each feed, and getRootView hands the row to the list.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.pris.atom.data.Feed;

/**
 * One row of a feed list: the feed's title with its unread count. The row view carries this holder
 * as its tag, so a recycled row finds it again.
 */
public class FeedItemView {

    private final LinearLayout rootView;
    private final TextView titleView;
    private final TextView unreadView;

    public FeedItemView(Context context) {
        // 12 dp converted to pixels for the screen; at density 2 the padding is 24 px on every
        // side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.HORIZONTAL);
        rootView.setGravity(Gravity.CENTER_VERTICAL);
        rootView.setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setSingleLine(true);
        // Width 0 with weight 1 gives the single-line title whatever space the count leaves, so
        // the count is never pushed out.
        rootView.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        unreadView = new TextView(context);
        rootView.addView(unreadView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        rootView.setTag(this);
    }

    public void setFeed(Feed feed) {
        titleView.setText(feed.getTitle());
        int unread = feed.getUnread();
        // A count of zero or less shows nothing, and the view is hidden, so the title takes the
        // whole row.
        unreadView.setText(unread > 0 ? String.valueOf(unread) : "");
        unreadView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
    }

    public View getRootView() {
        return rootView;
    }
}
