/*
 * Shows the discussion topics for one book chapter, loading them page by page and letting the user
 * open or create topics. onCreate registers socialListener with SocialTaskManager and asks for the
 * first page, and both pages and failures come back through that listener, matched by request id.
 * A pull-to-refresh reloads the first page, and scrolling to the end fetches the page named by
 * nextPageKey. Results from the topic, create and login screens update the list in
 * onActivityResult. finish always returns RESULT_OK with a flag saying whether a comment was added
 * or a login happened.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.netease.framework.BaseActivity;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.OnToggleListener;
import com.netease.pris.activity.view.SelectedRefreshableListView;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.AppUserTopicCommentInfo;
import com.netease.pris.stat.EventTracker;
import com.netease.service.task.ServiceFacade;

import java.util.LinkedList;
import java.util.List;

public class BookTopicListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Waiting, failure, empty and list views are shown one at a time by the show* methods.
     */
    View waitingView;
    View loadFailView;
    View noDataView;
    SelectedRefreshableListView topicListView;
    /** Footer shown while the next page is loading. */
    View loadMoreView;
    /**
     * Reads from the same topics list, which is handed to it again after every change.
     */
    BookTopicAdapter adapter;
    List<AppUserTopicCommentInfo> topics;
    /** Request ids are -1 while no request is pending. */
    int firstPageRequestId = -1;
    int nextPageRequestId = -1;
    /**
     * Cursor for the next page, taken from the msg of the last page answer; empty means no more
     * pages.
     */
    String nextPageKey;
    /**
     * Running total of the size values from the page answers; a newly created topic is inserted at
     * this index.
     */
    int topicOffset = 0;
    String bookId;
    String bookName;
    String chapterId;
    String chapterTitle;
    int chapterIndex;
    /**
     * Returned to the caller as "has_login" by finish; set by a login or by the topic screen's
     * result.
     */
    boolean hasNewComment = false;
    /**
     * Lets onResume record the list-shown event only once per activity instance.
     */
    boolean firstResume = true;
    /**
     * Opens the list for a result with requestCode, passing the chapter through intent extras that
     * onCreate reads back under the same keys.
     */
    public static void start(Activity activity, String bookId,
            String bookName, String chapterId, int chapterIndex, String chapterTitle, int requestCode) {
        Intent intent = new Intent(activity, BookTopicListActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("chapterId", chapterId);
        intent.putExtra("chapterTitle", chapterTitle);
        intent.putExtra("bookName", bookName);
        intent.putExtra("chapterIndex", chapterIndex);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme(true);
        // If the intent cannot be read, the activity closes before any view is set up.
        try {
            final Intent intent = getIntent();
            if (intent != null) {
                bookId = intent.getStringExtra("bookId");
                bookName = intent.getStringExtra("bookName");
                chapterId = intent.getStringExtra("chapterId");
                chapterIndex = intent.getIntExtra("chapterIndex", 0);
                chapterTitle = intent.getStringExtra("chapterTitle");
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }
        setTitle(chapterTitle);
        setContentView(R.layout.book_topic_list_layout);
        topics = new LinkedList<AppUserTopicCommentInfo>();
        waitingView = findViewById(R.id.waiting);
        loadFailView = findViewById(R.id.load_fail);
        loadFailView.setOnClickListener(this);
        noDataView = findViewById(R.id.linearLayout_no_data);
        topicListView = (SelectedRefreshableListView) findViewById(R.id.listView_topic);
        // The header takes list position 0, so item positions are one ahead of indexes into
        // topics.
        topicListView.showHeader();
        findViewById(R.id.linearLayout_create).setOnClickListener(this);
        LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadMoreView = inflator.inflate(R.layout.note_list_load_more, null);
        adapter = new BookTopicAdapter(this, this);
        topicListView.setAdapter(adapter);
        topicListView.setOnScrollListener(scrollListener);
        topicListView.setOnItemClickListener(itemClickListener);
        topicListView.setOnUpdateTask(topicUpdateListener);
        // Must be undone in onDestroy; the listener holds references to this activity's views.
        SocialTaskManager.getInstance().registerObserver(socialListener);
        showWaiting();
        requestTopics();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the refresh header; for example, position 3 opens topics.get(2).
            if (position >= 1) {
                // Kept so the 1001 result can update this topic's comment count.
                selectedTopic = topics.get(position - 1);
                BookTopicInfoActivity.start(BookTopicListActivity.this, bookId, chapterId, chapterTitle, selectedTopic, 1001);
            }
        }
    };

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            int count = adapter.getCount();
            // The header makes the last item's position equal to the adapter count: with 20 topics
            // the positions run 0 to 20, so lastVisibleIndex 20 equals count 20 and the next page
            // is fetched.
            if (scrollState == SCROLL_STATE_IDLE && lastVisibleIndex == count) {
                if (!TextUtils.isEmpty(nextPageKey)) {
                    topicListView.addFooterView(loadMoreView, null, false);
                    requestMoreTopics(nextPageKey);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
        }
    };
    /**
     * Position of the last visible row, header included, updated on every scroll.
     */
    int lastVisibleIndex;

    OnToggleListener topicUpdateListener = new OnToggleListener() {

        @Override
        public void onToggled(boolean on) {
            // Pull-to-refresh only reloads the first page; the list is reset when the answer
            // arrives.
            requestTopics();
        }
    };

    SocialResponseHandler socialListener = new SocialResponseHandler() {

        @Override
        public void onTopicComments(int requestID, List<AppUserTopicCommentInfo> data,
                int count, int size, String msg) {
            // Answers are matched by id, so replies to requests this screen did not issue are
            // ignored.
            if (firstPageRequestId == requestID) {
                firstPageRequestId = -1;
                topics.clear();
                topicOffset = 0;
                // Ends the refresh header's animation when this answer came from pull-to-refresh.
                if (topicListView.getVisibility() == View.VISIBLE && topicListView.isRefreshing()) {
                    topicListView.expandHeader();
                }
                // An empty first page shows the no-data view; nextPageKey keeps its old value in
                // that case.
                if (data.size() == 0) {
                    showEmpty();
                } else {
                    nextPageKey = msg;
                    topicOffset = size;
                    showList();
                    topics.addAll(data);
                    adapter.setComments(topics);
                    adapter.notifyDataSetChanged();
                }
            } else if (nextPageRequestId == requestID) {
                nextPageRequestId = -1;
                nextPageKey = msg;
                topicOffset += size;
                // The footer was added by the scroll listener just before this request.
                topicListView.removeFooterView(loadMoreView);
                topics.addAll(data);
                adapter.setComments(topics);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onTopicCommentsFailed(int requestID, int errCode, String message) {
            if (firstPageRequestId == requestID) {
                firstPageRequestId = -1;
                showFailed();
            } else if (nextPageRequestId == requestID) {
                nextPageRequestId = -1;
                topicListView.removeFooterView(loadMoreView);
            }
        }
    };

    private void showWaiting() {
        waitingView.setVisibility(View.VISIBLE);
        loadFailView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        topicListView.setVisibility(View.GONE);
    }

    final void showFailed() {
        waitingView.setVisibility(View.GONE);
        loadFailView.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);
        topicListView.setVisibility(View.GONE);
    }

    final void showEmpty() {
        waitingView.setVisibility(View.GONE);
        loadFailView.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);
        topicListView.setVisibility(View.GONE);
    }

    final void showList() {
        waitingView.setVisibility(View.GONE);
        loadFailView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        topicListView.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing while a first-page request is pending, so repeated taps or refreshes send one
     * request.
     */
    final void requestTopics() {
        if (firstPageRequestId == -1) {
            firstPageRequestId = SocialTaskManager.getTopicsRequest(bookId, chapterId);
        }
    }

    /**
     * Same guard for the next page, keyed on its own request id.
     */
    private void requestMoreTopics(String cursor) {
        if (nextPageRequestId == -1) {
            nextPageRequestId = SocialTaskManager.getMoreTopicsRequest(cursor);
        }
    }

    AppUserTopicCommentInfo selectedTopic;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.load_fail:
            showWaiting();
            requestTopics();
            break;
        case R.id.linearLayout_create:
            EventTracker.trackTopicCreateClick();
            if (ServiceFacade.getInstance().isGuest()) {
                // Guests log in first; the 1002 result then opens the create screen.
                LoginCollectionActivity.startForResultChecked(this, 27, 1002);
            } else {
                BookTopicCreateActivity.start(this, bookId, chapterId, 1000);
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                // Assumes the create screen returns the new topic under "book_topic".
                AppUserTopicCommentInfo info = (AppUserTopicCommentInfo) data.getParcelableExtra("book_topic");
                // For example, after pages with sizes 20 and 20 the topic goes in at index 40.
                topics.add(topicOffset, info);
                adapter.setComments(topics);
                adapter.notifyDataSetChanged();
                // The first topic on an empty chapter switches from the no-data view to the list.
                if (topicListView.getVisibility() != View.VISIBLE) {
                    showList();
                }
            }
        } else if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                int topicCommnetCount = data.getIntExtra("topic_commnet_count", 0);
                // The topic screen reports its flag under the same "has_login" key this activity
                // returns.
                hasNewComment = data.getBooleanExtra("has_login", false);
                // Relies on selectedTopic having been set by the item click that started the 1001
                // request.
                selectedTopic.setCommentCount(topicCommnetCount);
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {
                hasNewComment = true;
                BookTopicCreateActivity.start(this, bookId, chapterId, 1000);
            }
        }
    }

    @Override
    public void finish() {
        // Every exit path returns RESULT_OK, so the caller reads has_login rather than the result
        // code.
        Intent data = new Intent();
        data.putExtra("has_login", hasNewComment);
        setResult(Activity.RESULT_OK, data);
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
            EventTracker.trackBookChapterTopicListShow(bookName, chapterIndex);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SocialTaskManager.getInstance().unregisterObserver(socialListener);
    }
}
