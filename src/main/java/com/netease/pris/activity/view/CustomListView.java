/*
 * Runs keyword searches over a source's search link and shows the matching entries page by page.
 * loadData stores the link and kind, registers the result handler with the task manager and runs
 * an empty search. search queues a request and remembers its id; the handler accepts only the
 * reply with that id, keeps the next-page link and loads a cursor for the list's url, which
 * setCursor puts into the adapter. Reaching the bottom of the list, or tapping a view without a
 * ViewHolder tag, queues the next page. release must run when the view goes away, to drop the
 * handler and close the cursor.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.b.subscribe.SubscribeNavigator;
import com.netease.framework.ui.adapter.CursorCallback;
import com.netease.framework.ui.adapter.CursorLoadTask;
import com.netease.framework.ui.adapter.ViewHolder;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.atom.BlogSource;
import com.netease.pris.atom.LinkType;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.mall.view.activity.MallCommonListActivity;
import com.netease.pris.mall.view.adapter2.BookstoreListAdapter;
import com.netease.pris.protocol.FeedResponse;
import com.netease.util.UrlEncoder;

/**
 * One tab of a custom source page (CustomListViewActivity2): a search box over the entries behind
 * the tab's search link. A search fills {searchTerms} of the link with the keyword; the entries
 * come through the task manager into the store and are shown from its cursor, which a
 * TocContentObserver requeries when the store changes.
 */
public class CustomListView extends LinearLayout implements TextView.OnEditorActionListener,
        View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * Handler() binds to the looper of the thread that builds the view, so the observer created in
     * setCursor posts its work there.
     */
    private final Handler handler = new Handler();
    Cursor cursor;
    private TocContentObserver observer;

    private EditText searchEdit;
    private ListView listView;
    private View loadingView;
    private BookstoreListAdapter adapter;

    private String searchHref;
    private BlogSource customType = BlogSource.Normal;
    /** The list being shown, and the link of its next page (null on the last page). */
    private String url;
    private String nextPage;
    /**
     * -1 means no request is in flight. Any other value is the id of the one reply the handler
     * will accept, so replies to a search that a newer one replaced are dropped.
     */
    int pendingRequestId = -1;

    ResultHandler callback = new ResultHandler() {

        @Override
        public void notifyFeedPage(int requestId, FeedResponse response, boolean isAdd) {
            // A new search while a page is loading overwrites pendingRequestId, so the older reply
            // fails this test and changes nothing.
            if (requestId == pendingRequestId) {
                pendingRequestId = -1;
                // Only a reply carrying a feed can yield a next-page link; null marks the list as
                // on its last page and stops loadNextPage.
                nextPage = response != null && response.feed != null
                        ? response.feed.getLinkHref(LinkType.EPageNext) : null;
                // The list is refilled from the store for url rather than from the response, so
                // added pages appear with the earlier rows.
                loadCursor();
            }
        }

        @Override
        public void notifyFeedPageError(int requestId, int code, String msg, boolean isAdd) {
            if (requestId == pendingRequestId) {
                // Resetting the id means a later search or page request is not blocked by a
                // request that will never answer.
                pendingRequestId = -1;
                loadingView.setVisibility(View.GONE);
            }
        }
    };

    public CustomListView(Context context) {
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views are looked up once here, so loadData and setSearchText need inflation to
        // have finished first.
        searchEdit = (EditText) findViewById(R.id.custom_list_search);
        listView = (ListView) findViewById(R.id.custom_list_list);
        loadingView = findViewById(R.id.custom_list_loading);
        searchEdit.setOnEditorActionListener(this);
        listView.setOnScrollListener(this);
    }

    /**
     * Shows the source's entries for an empty keyword; title is the search box's hint. A tab
     * without a search link has no search box.
     */
    public void loadData(String searchHref, BlogSource customType, String title) {
        this.searchHref = searchHref;
        // A null kind falls back to Normal, which is also the field's starting value.
        this.customType = customType != null ? customType : BlogSource.Normal;
        searchEdit.setHint(title);
        searchEdit.setVisibility(isSearching() ? View.VISIBLE : View.GONE);
        PrisTaskManager.getInstance().addListener(callback);
        // An empty keyword replaces {searchTerms} with an empty string, so the first list shown is
        // the unfiltered one.
        search("");
    }

    /** True when the tab has a search box, whose text carries over to the next tab. */
    public boolean isSearching() {
        return !TextUtils.isEmpty(searchHref);
    }

    public String getSearchText() {
        return searchEdit.getText().toString().trim();
    }

    /** Puts a keyword into the search box and shows its results, unless it is already shown. */
    public void setSearchText(String text) {
        // Null counts as empty, and trimming makes " abc " and "abc" the same keyword, so no
        // second request is queued for them.
        String keyword = text != null ? text.trim() : "";
        if (!keyword.equals(getSearchText())) {
            searchEdit.setText(keyword);
            search(keyword);
        }
    }

    private void search(String keyword) {
        if (searchHref == null) {
            return;
        }
        // The keyword is URL-encoded as UTF-8 and replaces every {searchTerms} in the link; for
        // example, a link ending in q={searchTerms} with keyword abc becomes one ending in q=abc.
        url = searchHref.replace("{searchTerms}", UrlEncoder.encodeWithCharset(keyword, "utf-8"));
        // A next-page link from the old results does not belong to the new list, so paging waits
        // for the new reply.
        nextPage = null;
        loadingView.setVisibility(View.VISIBLE);
        pendingRequestId = PrisTaskManager.getInstance().queueTaskWithOptions(url, customType);
    }

    private void loadNextPage() {
        // Requires a known next link and no request in flight, so the many scroll callbacks fired
        // at the bottom queue only one page.
        if (!TextUtils.isEmpty(nextPage) && pendingRequestId == -1) {
            // The list url is passed with the page link; when the reply comes, the cursor is
            // reloaded for url, not for the page link.
            pendingRequestId = PrisTaskManager.getInstance().queueTaskWithOptionsPair(nextPage, url,
                    customType);
            // Cleared until the reply to this page brings the following link.
            nextPage = null;
        }
    }

    private void loadCursor() {
        CursorLoadTask.start(null, url, new CursorCallback() {

            @Override
            public void onCursorLoaded(Cursor c) {
                // release sets listView to null. A cursor arriving after that has no owner, so it
                // is closed here.
                if (listView == null) {
                    if (c != null) {
                        c.close();
                    }
                    return;
                }
                setCursor(c);
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    private void setCursor(Cursor c) {
        // The observer is detached from the old cursor before the field is overwritten, so changes
        // to the old cursor no longer refresh this list.
        if (cursor != null && observer != null) {
            cursor.unregisterContentObserver(observer);
        }
        cursor = c;
        if (cursor != null) {
            // Each new cursor gets its own observer.
            observer = new TocContentObserver(this, handler);
            cursor.registerContentObserver(observer);
        }
        if (adapter == null) {
            // The first cursor creates the adapter and makes this view its click listener. Later
            // cursors are swapped in, passing whether a next-page link is known.
            adapter = new BookstoreListAdapter(getContext(), 1, cursor, false);
            adapter.setClickListener(this);
            listView.setAdapter(adapter);
        } else {
            adapter.swapCursor(cursor, true, !TextUtils.isEmpty(nextPage));
        }
    }

    /** Shows the rows of the requeried cursor. */
    void refreshViews() {
        // Null until the first cursor has arrived.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void release() {
        // Removed first, so no later reply starts another cursor load.
        PrisTaskManager.getInstance().removeListener(callback);
        if (cursor != null) {
            if (observer != null) {
                cursor.unregisterContentObserver(observer);
            }
            cursor.close();
            cursor = null;
        }
        observer = null;
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        if (listView != null) {
            listView.setAdapter(null);
            // Nulling listView is the signal that loadCursor's callback checks.
            listView = null;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard's search action and a hardware Enter both run the search, and returning
        // true consumes the event.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            search(getSearchText());
            return true;
        }
        return false;
    }

    /** A row opens its source: a subscribable one on its info page, any other as a list. */
    @Override
    public void onClick(View v) {
        // A clicked view whose tag is not a ViewHolder loads the next page instead of opening a
        // source.
        if (!(v.getTag() instanceof ViewHolder)) {
            loadNextPage();
            return;
        }
        Object tag = ((ViewHolder) v.getTag()).tag;
        if (tag instanceof Subscribe) {
            Subscribe sub = (Subscribe) tag;
            if (sub.isSubscribeable()) {
                SubscribeNavigator.openSubsInfo(getContext(), sub);
            } else {
                MallCommonListActivity.start(getContext(), sub.getTitle(), sub.getLink_Alernate(), 4,
                        false, sub.getCustomizationType());
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The last visible row is the last row, for example first 10 plus 5 visible equals 15 in
        // total. An empty list never asks for more.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
            loadNextPage();
        }
    }
}
