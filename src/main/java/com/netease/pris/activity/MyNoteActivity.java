/*
 * Lists the user's books that have notes, paging through them with a server cursor. loadFirstPage
 * and loadMore send requests through SocialTaskManager and keep their ids. cloudListener accepts
 * only replies carrying those ids, then replaces or extends the shared books list and switches
 * between the loading, failure, empty and content views. Scrolling to the last book adds a footer
 * and asks for the next page while a cursor remains, and a pull on the list reloads the first
 * page. favoriteListener lowers a book's tag count on result code 33 and drops the book when the
 * count reaches zero.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.netease.b.subscribe.DialogHelper;
import com.netease.framework.BaseActivity;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.view.OnToggleListener;
import com.netease.pris.activity.view.SelectedRefreshableListView;
import com.netease.pris.atom.data.MyAllBooks;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.BookInfo;
import com.netease.pris.stat.EventTracker;
import com.netease.service.request.ResultHolder;

import java.util.LinkedList;
import java.util.List;

public class MyNoteActivity extends BaseActivity implements View.OnClickListener {
    SelectedRefreshableListView listView;

    View footerView;

    MyNoteListAdapter adapter;

    List<BookInfo> books;

    /**
     * Cursor for the next page, taken from the last accepted reply; when it is null or empty, the
     * scroll listener stops asking for more pages.
     */
    String nextCursor;

    /**
     * List position of the last row on screen, with the header counted as position 0.
     */
    int lastVisible;

    /**
     * -1 means no request of that kind is in flight; otherwise it holds the id a reply must carry
     * to be accepted.
     */
    int refreshRequestId = -1;
    int loadMoreRequestId = -1;

    private View loadFailView;
    private View waitingView;
    private View noDataView;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

            if (position >= 1) {// 由于添加了header页，点击时要注意坐标
                EventTracker.trackNoteBookItemClick();
                // Example: tapping the first book gives position 1 and index 0 in books.
                final int nBookPos = position - 1;
                BookInfo book = books.get(nBookPos);
                NoteDetailActivity.start(MyNoteActivity.this, book);
                if(book != null){
                    EventTracker.trackPoint("",new String[]{});
                }
            }
        }
    };

    OnToggleListener updateListener = new OnToggleListener() {

        @Override
        public void onToggled(boolean upOrDown) {
            EventTracker.trackNoteItemRefresh();
            loadFirstPage();
        }
    };

    ResultHandler favoriteListener = new ResultHandler() {

        @Override
        public void notifyServiceCallback(int productId, ResultHolder resultHolder) {
            if (resultHolder.getCode() == 33) {
                final String groupId = (String)resultHolder.getData();
                // Searches the adapter's list and takes the first book whose id equals the
                // returned id.
                final List<BookInfo> books = adapter.getBooks();
                BookInfo g = null;
                for (BookInfo b : books) {
                    if (b.getBookId().equals(groupId)) {
                        g = b;
                        break;
                    }
                }

                if (g != null) {
                    // Example: a book with 1 tag drops to 0 and is removed from the list; a book
                    // with 3 tags stays, now with 2.
                    final int count = g.getBookTagCount() - 1;
                    g.setBookTagCount(count);
                    if (count == 0) {
                        books.remove(g);
                    }
                }

                adapter.notifyDataSetChanged();
            }
        }
    };

    SocialResponseHandler cloudListener = new SocialResponseHandler() {
        @Override
        public void onAllBooks(int requestId, MyAllBooks info) {
            // Each branch clears its id first, so the next load of that kind may be sent.
            if (requestId == refreshRequestId) {
                refreshRequestId = -1;
                if (listView.getVisibility() == View.VISIBLE
                        && listView.isRefreshing()) {
                    listView.expandHeader();
                }
                // The first page replaces all earlier books; when it is empty, the no-data view is
                // shown and the cursor keeps its old value.
                books.clear();
                List<BookInfo> list = info.getBooks();
                if(list.size() == 0){
                    showNoData();
                }
                else{
                    showContent();
                    nextCursor = info.getNext();
                    books.addAll(list);
                    adapter.setBooks(books);
                    adapter.notifyDataSetChanged();
                }
            }
            if (requestId == loadMoreRequestId) {
                loadMoreRequestId = -1;
                // A later page is appended and brings the new cursor; the footer added in
                // onScrollStateChanged is removed here or in the failure handler.
                nextCursor = info.getNext();
                listView.removeFooterView(footerView);
                List<BookInfo> list = info.getBooks();
                books.addAll(list);
                adapter.setBooks(books);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onBooksWithHighlightFailed(int requestId, int errCode, String errDesc) {
            // A failed first page swaps the screen to the failure view, which the user can tap to
            // retry; a failed later page keeps the loaded books and only shows an error dialog.
            if (requestId == refreshRequestId) {
                refreshRequestId = -1;
                showFailure();
            }
            if (requestId == loadMoreRequestId) {
                loadMoreRequestId = -1;
                listView.removeFooterView(footerView);
                DialogHelper.showErrorWithMessage(MyNoteActivity.this,
                        errCode, errDesc);
            }

        }

    };

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Example: rows 3 to 9 on screen give firstVisibleItem 3 and visibleItemCount 7, so
            // lastVisible is 9.
            lastVisible = firstVisibleItem + visibleItemCount - 1;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The header sits at position 0, so book n is at position n, and lastVisible == count
            // means the last book is on screen. Example: with 20 books, the last one is at
            // position 20.
            final int count = adapter.getCount();
            // 1 header
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && lastVisible == count
                    && !TextUtils.isEmpty(nextCursor)) {
                // The footer is added as a non-selectable row while the next page loads.
                listView.addFooterView(footerView, null, false);
                loadMore(nextCursor);
            }
        }
    };

    public static void start(Context context,int nodeCount) {
        Intent intent = new Intent(context, MyNoteActivity.class);
        // The count only chooses the title; zero or a missing extra gives the plain title.
        intent.putExtra("note_count",nodeCount);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the first request is sent, so the reply handler has a list to fill.
        books = new LinkedList<BookInfo>();
        applyTheme(true);
        int noteCount = 0;
        try {
            Intent intent = getIntent();
            if(intent != null) {
                noteCount = intent.getIntExtra("note_count",0);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        if(noteCount > 0){
            setTitle(getString(R.string.my_note_title_detail,noteCount));
        }
        else {
            setTitle(R.string.my_note_title);
        }
        setContentView(R.layout.my_note_layout);
        loadFailView = findViewById(R.id.load_fail);
        loadFailView.setOnClickListener(this);
        waitingView = findViewById(R.id.waiting);
        noDataView = findViewById(R.id.linearLayout_no_data);

        listView = (SelectedRefreshableListView) findViewById(R.id.listView_my_note);


        listView.showHeader();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated once and reused: added before each later page loads and removed when its reply
        // or failure arrives.
        footerView =  inflater.inflate(R.layout.note_list_load_more, null);
        adapter = new MyNoteListAdapter(this,this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(scrollListener);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnUpdateTask(updateListener);


        // Registered before loadFirstPage so an observer is in place when the first reply arrives.
        SocialTaskManager.getInstance().registerObserver(cloudListener);
        PrisTaskManager.getInstance().addListener(favoriteListener);

        showLoading();
        loadFirstPage();
    }

    /**
     * Each of these four methods leaves exactly one of the four state views visible.
     */
    public void showLoading() {
        loadFailView.setVisibility(View.GONE);
        waitingView.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    public void showFailure() {
        loadFailView.setVisibility(View.VISIBLE);
        waitingView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    public void showNoData() {
        loadFailView.setVisibility(View.GONE);
        waitingView.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    public void showContent() {
        loadFailView.setVisibility(View.GONE);
        waitingView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }
    @Override
    public void onClick(View arg0) {

        switch (arg0.getId()) {
            // Tapping the failure view shows the loading view and retries from the first page.
            case R.id.load_fail:
                showLoading();
                loadFirstPage();
                break;
            default:
                break;
        }

    }

    @Override
    protected void closeActivity() {
        EventTracker.trackPoint("",new String[]{});
        super.closeActivity();
    }
    /**
     * Sends nothing while a first-page request is pending, so repeated pulls or retries do not
     * stack requests.
     */
    final void loadFirstPage() {
        if (refreshRequestId == -1) {
            refreshRequestId = SocialTaskManager.getBooksWithHighlightRequest();
        }
    }

    /**
     * Same guard for later pages; the cursor comes from the last accepted reply.
     */
    private void loadMore(String cursor) {
        if (loadMoreRequestId == -1) {
            loadMoreRequestId = SocialTaskManager.getMoreBooksWithHighlightRequest(cursor);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyTheme(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes both listeners added in onCreate, so no reply reaches this activity after it is
        // destroyed.
        PrisTaskManager.getInstance().removeListener(favoriteListener);
        SocialTaskManager.getInstance().unregisterObserver(cloudListener);
    }
}
