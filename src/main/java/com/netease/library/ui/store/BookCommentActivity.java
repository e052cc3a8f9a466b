/*
 * Shows a book's comment thread in a RecyclerView. The book id comes from saved state or the
 * launching intent, a first page is loaded through the data service, and later pages use the
 * cursor returned as each DataHolder key until that key is empty. Writing or replying goes through
 * WriteCommentActivity with request code 108, and the result is posted through SocialTaskManager.
 * The returned request ids are kept in pendingRequestIds so that callbacks on the shared observer
 * are handled only for this screen's own requests. Successful posts and deletes patch the adapter
 * in place instead of reloading, and onDestroy cancels every Rx subscription and unregisters the
 * observer.
 */
package com.netease.library.ui.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.FloatMath;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;

import com.netease.b.subscribe.DialogHelper;
import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.BaseActivity;
import com.netease.juvpris.R;
import com.netease.library.service.DataHolder;
import com.netease.library.service.ErrorSubscriber;
import com.netease.library.service.ServiceClient;
import com.netease.library.service.ServiceException;
import com.netease.library.service.model.CommentInfo;
import com.netease.library.ui.base.adapter.OnLoadMoreListener;
import com.netease.library.ui.store.comment.UserCommentAdapter;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.activity.WriteCommentActivity;
import com.netease.pris.activity.dialog.MessageDialog;
import com.netease.pris.activity.dialog.MessageDialogListener;
import com.netease.pris.app.PrisApp;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.image.PrisDeviceInfo;
import com.netease.pris.image.ScreenUtils;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.pris.social.data.AppUserCommentInfo;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;

import java.util.LinkedList;
import java.util.List;

import rx.subscriptions.CompositeSubscription;
import rx.Subscription;

/**
 * 书的评论
 */
public class BookCommentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the activity itself, assigned in onCreate, so the anonymous listeners can show toasts
     * and dialogs.
     */
    Context context;

    /**
     * Read under the key "extra_book_id"; stays null if neither saved state nor the intent
     * supplies it.
     */
    String bookId;

    private View contentLayout;
    private View loadingLayout;
    private View writeCommentView;
    /**
     * Key of the last loaded DataHolder; an empty or null value means there are no further pages.
     */
    private String nextCursor;
    /**
     * Every data-service subscription is added here so onDestroy can cancel them together; being
     * final and initialized here, it always exists.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    UserCommentAdapter adapter;
    /**
     * Set each time a context menu is built and read later by the copy and delete menu items, so
     * it always refers to the row last long-pressed.
     */
    AppUserCommentInfo selectedComment;
    /**
     * Mirrors the number shown in the title; it changes only through updateTitle, so increments
     * and decrements build on the last displayed value.
     */
    long commentCount;

    /**
     * Ids of post and delete requests started by this screen; a callback whose id cannot be
     * removed from here belongs to another observer and is ignored.
     */
    final LinkedList<Integer> pendingRequestIds = new LinkedList<Integer>();

    /**
     * Launches the screen with the book id under the same key that onCreate and
     * onSaveInstanceState use.
     */
    public static void start(Context context, String bookId) {
        Intent intent = new Intent(context, BookCommentActivity.class);
        intent.putExtra("extra_book_id", bookId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied only on phones held in portrait.
        if (!PrisDeviceInfo.isTablet() && !ScreenUtils.isLandscape()) {
            applyTheme(true);
        }
        // Saved state is checked before the intent so the id survives recreation, matching the key
        // written in onSaveInstanceState.
        if (savedInstanceState != null) {
            bookId = savedInstanceState.getString("extra_book_id");
        } else {
            Intent i = getIntent();
            if (i != null) {
                bookId = i.getStringExtra("extra_book_id");
            }
        }
        this.context = this;
        final SocialTaskManager sdm = SocialTaskManager.getInstance();
        // Registered before any request can be posted so no callback is missed; onDestroy
        // unregisters it.
        sdm.registerObserver(commentListener);
        // Shows the plain title until the first page reports a count.
        updateTitle(0L);
        setContentView(R.layout.activity_layout_book_comment);
        initViews();
        // Only the loading view is visible until the first page succeeds or fails.
        showLoading();
        loadFirstComments();
    }

    private void initViews() {
        contentLayout = findViewById(R.id.layout_content);
        loadingLayout = findViewById(R.id.layout_loading);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        writeCommentView = findViewById(R.id.layout_write_comment);
        writeCommentView.setOnClickListener(this);
    }

    private void updateTitle(long commentCount) {
        this.commentCount = commentCount;
        if (commentCount > 0) {
            setTitle(getString(R.string.book_comment_title_count, String.valueOf(commentCount)));
        } else {
            setTitle(R.string.book_comment_title);
        }
    }

    /**
     * Requests the first page for bookId; on success the DataHolder extra is used as the total
     * count, the adapter is built, and the content becomes visible, while a service error swaps in
     * the retry view.
     */
    final void loadFirstComments() {
        final Subscription subscription = ServiceClient.getInstance().getDataService().getFirstList(bookId)
                .subscribe(new ErrorSubscriber<DataHolder<List<CommentInfo>>>() {
                    @Override
                    public void onServiceError(final ServiceException error) {
                        showError();
                    }

                    @Override
                    public void onNext(final DataHolder<List<CommentInfo>> dataHolder) {
                        // Title is set before onCommentsLoaded, so an empty first page still ends
                        // with the plain title because showEmptyViewIfEmpty resets it to zero.
                        updateTitle((Long) dataHolder.getExtra());
                        onCommentsLoaded(dataHolder, false);
                        showContent();
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Does nothing once the cursor is empty, which is also when onCommentsLoaded removes the
     * load-more listener.
     */
    final void loadMoreComments() {
        if (!TextUtils.isEmpty(nextCursor)) {
                final Subscription subscription = ServiceClient.getInstance().getDataService().getThirdList(nextCursor)
                        .subscribe(new ErrorSubscriber<DataHolder<List<CommentInfo>>>() {
                            @Override
                            public void onNext(final DataHolder<List<CommentInfo>> dataHolder) {
                                List<CommentInfo> originCommentList = adapter.getData();
                                // Items equal to rows already in the adapter are dropped before
                                // appending, so overlapping pages do not create duplicate rows.
                                dataHolder.getValue().removeAll(originCommentList);
                                onCommentsLoaded(dataHolder, true);
                            }

                            @Override
                            public void onServiceError(final ServiceException error) {
                                // The cursor is left unchanged on failure, so a later load-more
                                // retries the same page.
                                hideLoadMore();
                            }
                        });
                subscriptions.add(subscription);
        }
    }

    /**
     * Fetches the replies behind a comment's reply url and puts them in place of the tapped row.
     */
    private void loadReplies(final CommentInfo comment) {
        final String replyUrl = comment.getReplyUrl();
        final Subscription subscription = ServiceClient.getInstance().getDataService().getFourthList(replyUrl)
                .subscribe(new ErrorSubscriber<DataHolder<List<CommentInfo>>>() {
                    @Override
                    public void onNext(DataHolder<List<CommentInfo>> dataHolder) {
                        // The row position is looked up when the response arrives, not at click
                        // time, because inserts or deletes in between may have moved it.
                        int position = adapter.getPositionById(comment.getCommentId());
                        List<CommentInfo> value = dataHolder.getValue();
                        // Replies already shown in the adapter under the same extra info are
                        // removed so only new ones are inserted.
                        value.removeAll(adapter.getSubComments(comment.getExtraInfo()));
                        for (CommentInfo info : value) {
                            // A row with value 4 takes over the tapped row's reply count and id,
                            // and its flag advances by the number of fetched rows minus one; for
                            // example a flag of 3 with 5 remaining rows becomes 7.
                            if (info.getValue() == 4) {
                                //点击更多逻辑，需要将该条数据加载完后变为展开状态
                                info.setReplyCount(comment.getReplyCount());
                                info.setFlag(comment.getFlag() + value.size() - 1);
                                info.setCommentId(comment.getCommentId());
                            }
                            // Every fetched row copies the tapped row's style and extra info so it
                            // is grouped with the same parent.
                            info.setStyle(comment.getStyle());
                            info.setExtraInfo(comment.getExtraInfo());
                        }
                        // insertComments removes the tapped row at this position and inserts the
                        // fetched rows there.
                        insertComments(value, position);
                    }

                    @Override
                    public void onServiceError(ServiceException e) {
                        ToastUtils.showToast(context, R.string.error_net);
                    }

                });
        subscriptions.add(subscription);
    }

    /**
     * Receives results of post and delete requests from SocialTaskManager; each method first
     * checks the request id against pendingRequestIds.
     */
    private final SocialResponseHandler commentListener = new SocialResponseHandler() {
        @Override
        public void onCommentPrompt(final int id, final AppUserCommentInfo comment,
                                    final AppPromptInfo prompt, boolean isReply) {
            // Integer.valueOf makes LinkedList.remove match by value; passing the raw int would
            // call the remove-by-index overload instead.
            if (pendingRequestIds.remove(Integer.valueOf(id))) {
                // A prompt from the server replaces the success toast, and the send event is
                // tracked only when there is no prompt.
                if (prompt != null) {
                    ToastUtils.showPromptToast(PrisApp.getInstance(), prompt);
                } else {
                    EventTracker.trackBdBookSendComment();
                    if (isReply) {
                        ToastUtils.showBottomToast(context, R.string.article_reply_ok_toast, 0);
                    } else {
                        ToastUtils.showBottomToast(context, R.string.article_comment_ok_toast, 0);
                    }
                }
                //服务器接收到评论之后，清除老的保存Comment
                AppPrefs.setCommentFailSave(null);
                // Nothing is inserted before the first page has created the adapter.
                if (comment != null && adapter != null) {
                    CommentInfo commentInfo = new CommentInfo(comment);
                    // A non-empty extra info marks the new item as a reply: it gets mode 3 and
                    // takes style 1 when the comment it points to has style 1.
                    if (!TextUtils.isEmpty(commentInfo.getExtraInfo())) {
                        commentInfo.setMode(3);
                        CommentInfo commentById = adapter.getCommentById(commentInfo.getExtraInfo());
                        if (commentById != null && commentById.getStyle() == 1) {
                            commentInfo.setStyle(1);
                        }
                    }
                    // The insert point is the next top-level position after the comment named by
                    // extra info; a positive position inserts directly there.
                    int position = adapter.getNextTopLevelPosition(commentInfo.getExtraInfo());
                    int leadingItemCount = adapter.getLeadingItemCount();
                    if (position > 0) {
                        CommentInfo layoutResId = adapter.getLayoutResId(position - 1);
                        // The comment goes in first; if the preceding row has value 2, the
                        // separator is then inserted at the same index, which pushes the comment
                        // one place down so the separator sits above it.
                        adapter.addItem(position, commentInfo);
                        if (layoutResId.getValue() == 2) {
                            //总评论加在分隔条下面，添加一个分隔条
                            CommentInfo separator = new CommentInfo("");
                            separator.setStyle(commentInfo.getStyle());
                            separator.setMode(5);
                            adapter.addItem(position, separator);
                        }
                    }
                    // With no leading items, a value-2 comment at position 0 is inserted at the
                    // very top and the title count rises by one.
                    if (position == 0 && commentInfo.getValue() == 2 && leadingItemCount == 0) {
                        adapter.addItem(position, commentInfo);
                        updateTitle(commentCount + 1);
                    }
                    // With leading items, the last leading row decides the layout: after a value-1
                    // row the comment follows directly; otherwise a CommentInfo built from 0L is
                    // inserted first and the comment goes right after it.
                    if (position == 0 && commentInfo.getValue() == 2 && leadingItemCount > 0) {
                        CommentInfo layoutResId = adapter.getLayoutResId(leadingItemCount - 1);
                        if (layoutResId.getValue() == 1) {
                            adapter.addItem(leadingItemCount, commentInfo);
                        } else {
                            adapter.addItem(leadingItemCount, new CommentInfo(0L));
                            adapter.addItem(leadingItemCount + 1, commentInfo);
                        }
                        updateTitle(commentCount + 1);
                    }
                    // Scrolls only when the new value-2 comment lies outside the visible window;
                    // for example with the first visible row at 10 and 6 children, position 20
                    // scrolls because 16 is less than 20, while position 12 does not.
                    if (commentInfo.getValue() == 2) {
                        if ((layoutManager.getChildCount() + layoutManager.findFirstVisibleItemPosition() < position) ||
                                (layoutManager.findFirstVisibleItemPosition() >= position)) {
                            recyclerView.scrollToPosition(position);
                        }
                    }
                }
            }
        }

        @Override
        public void onCommentPostFailed(int id, int status, String error, boolean reload) {
            // Shows the server status and message; the reload flag is not used here.
            if (pendingRequestIds.remove(Integer.valueOf(id))) {
                DialogHelper.showErrorWithMessage(context, status, error);
            }
        }

        // Called after a delete succeeds, with s holding the deleted comment's id.
        @Override
        public void onString(int id, String s) {
            if (pendingRequestIds.remove(Integer.valueOf(id)) && adapter != null) {
                CommentInfo commentById = adapter.getCommentById(s);
                if (commentById != null) {
                    // A value-3 row is removed alone or together with the row above it, depending
                    // on its neighbours.
                    if (commentById.getValue() == 3) {
                        int position = adapter.getPositionById(s);//如果删除的是一端回复
                        if (position > 0 && position + 1 < adapter.getItemCount()) {//中间的回复
                            CommentInfo layoutResId = adapter.getLayoutResId(position - 1);
                            CommentInfo layoutResId1 = adapter.getLayoutResId(position + 1);
                            // Removing index position-1 twice takes out the row above and then the
                            // reply, which has shifted down into that index.
                            if (layoutResId.getValue() == 5 && layoutResId1.getValue() != 3) {
                                //若上一条为分隔线，移除该回复以及其上一条分隔条
                                adapter.removeItem(position - 1);
                                adapter.removeItem(position - 1);
                            } else {
                                adapter.removeItem(position);
                            }
                        } else if (position + 1 == adapter.getItemCount()) {//最后一端评论
                            // For the last row only the row above is checked, since no row follows
                            // it.
                            CommentInfo layoutResId = adapter.getLayoutResId(position - 1);
                            adapter.getLayoutResId(position + 1);
                            if (layoutResId.getValue() == 5) {
                                adapter.removeItem(position - 1);
                                adapter.removeItem(position - 1);
                            } else {
                                adapter.removeItem(position);
                            }
                        } else {
                            // Every other position removes only the row itself.
                            adapter.removeItem(position);
                        }
                    } else { //移除总评
                        List<CommentInfo> subComments = adapter.getSubComments(s);
                        for (CommentInfo subComment : subComments) {
                            int position = adapter.getPositionById(subComment.getCommentId());
                            if (position != -1) { //如果第一条被删除，该评论已经不存在
                                adapter.removeItem(position);
                                updateTitle(commentCount - 1);
                            }
                        }
                        // If only the leading rows, or the leading rows plus one more, remain and
                        // the last row has value 1, that trailing row is removed; for example with
                        // 2 leading rows and 3 items whose last has value 1, index 2 goes.
                        List<CommentInfo> list = adapter.getData();
                        //若该总评论的数据全部被删除了，同时移除该条评论下对应的分隔条
                        if (((adapter.getLeadingItemCount() > 0) && (list.size() == adapter.getLeadingItemCount() + 1)
                                || list.size() == adapter.getLeadingItemCount())
                                && list.get(list.size() - 1).getValue() == 1) {
                            adapter.removeItem(list.size() - 1);
                        }
                        // Emptiness is judged on the list returned by getSubComments, not on what
                        // remains in the adapter.
                        showEmptyViewIfEmpty(subComments);
                    }
                }
            }
        }

        @Override
        public void onCommentDeleteFailed(int id, int status, String error) {
            // Delete failures only show a toast; the adapter is left unchanged.
            if (pendingRequestIds.remove(Integer.valueOf(id))) {
                ToastUtils.showToast(context, R.string.operate_delete_fail);
            }
        }
    };

    /**
     * Deletes the row last chosen from the context menu and records the request id so onString or
     * onCommentDeleteFailed will handle the reply.
     */
    final void deleteSelectedComment() {
        int id;
        id = SocialTaskManager.deleteCommentRequest(bookId, 2, selectedComment.getCommentId());
        pendingRequestIds.add(id);
    }

    /**
     * Each of the three view-state methods shows exactly one of content, loading and fail views;
     * failView is touched only once it has been inflated.
     */
    final void showLoading() {
        contentLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        if (failView != null) {
            failView.setVisibility(View.GONE);
        }
    }

    final void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        if (failView != null) {
            failView.setVisibility(View.GONE);
        }
    }

    /**
     * Stays null until the fail ViewStub is inflated the first time; afterwards this view is
     * reused because a ViewStub can be inflated only once.
     */
    View failView = null;

    final void showError() {
        contentLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        if (failView == null) {
            final ViewStub vs = (ViewStub) findViewById(R.id.layout_fail);
            // The listener is set before inflate so failView is assigned and made clickable as
            // part of inflation; tapping it shows loading and reloads the first page.
            vs.setOnInflateListener(new ViewStub.OnInflateListener() {
                @Override
                public void onInflate(ViewStub stub, View inflated) {
                    failView = inflated;
                    failView.setVisibility(View.VISIBLE);
                    failView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showLoading();
                            loadFirstComments();
                        }
                    });
                }
            });
            vs.inflate();
        } else {
            failView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the new cursor first, then appends or replaces rows, and disables paging when the
     * cursor is empty; a single page with an empty key therefore never calls loadMoreComments.
     */
    private void onCommentsLoaded(final DataHolder<List<CommentInfo>> dataHolder, final boolean isAppend) {
        nextCursor = dataHolder.getKey();
        if (isAppend) {
            appendComments(dataHolder.getValue());
        } else {
            showComments(dataHolder.getValue());
        }
        if (TextUtils.isEmpty(nextCursor)) {
            stopLoadMore();
        }
    }

    /**
     * Builds a new layout manager and adapter on each call, so a first-page reload after an error
     * replaces any previous list.
     */
    private void showComments(List<CommentInfo> commentList) {
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new UserCommentAdapter(bookId, commentList);
        showEmptyViewIfEmpty(commentList);
        // Trims a trailing value-1 row when the page holds only the leading rows plus that row;
        // for example 1 leading row and 2 items ending in value 1 removes index 1.
        if ((adapter.getLeadingItemCount() > 0) && (commentList.size() == adapter.getLeadingItemCount() + 1)
                && commentList.get(commentList.size() - 1).getValue() == 1) {
            adapter.removeItem(commentList.size() - 1);
        }
        // Listeners and load-more are attached before setAdapter so the first bind already has
        // them.
        adapter.setListeners(replyListener, contextMenuListener, expandListener);
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreComments();
            }
        }, recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if(dy <= 0){
                    BookCommentActivity.this.recyclerView.setPadding(0, 0, 0, 0);
                    return;
                }
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                if((visibleItemCount + pastVisibleItems) >= totalItemCount){
                    //滑倒底部
                    BookCommentActivity.this.recyclerView.setPadding(0, 0, 0, 0);
                }else{
                    BookCommentActivity.this.recyclerView.setPadding(0, 0, 0, 0);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Requires an adapter; an empty list gives the adapter an empty view and resets the title to
     * the plain form.
     */
    private void showEmptyViewIfEmpty(List<CommentInfo> commentList) {
        if (commentList.size() == 0) {
            View emptyView = View.inflate(context, R.layout.view_book_comment_empty, null);
            adapter.setEmptyView(emptyView);
            updateTitle(0L);
        }
    }

    /**
     * Ignored when no first page has created the adapter yet.
     */
    private void appendComments(List<CommentInfo> commentList) {
        if (adapter != null) {
            adapter.addData(commentList);
            adapter.refresh();
        }
    }

    /**
     * Replaces the row at position with the given rows; ignored without an adapter.
     */
    private void insertComments(List<CommentInfo> commentList, int position) {
        if (adapter != null) {
            adapter.removeItem(position);
            adapter.addItems(position, commentList);
            adapter.refresh();
        }
    }

    /**
     * Passing a null listener stops the adapter from asking for more pages.
     */
    private void stopLoadMore() {
        if (adapter != null) {
            adapter.setOnLoadMoreListener(null, recyclerView);
        }
    }

    /**
     * Leaves the cursor alone and only makes the adapter show its load-more failure state.
     */
    final void hideLoadMore() {
        if (adapter != null) {
            adapter.showLoadMoreFailed();
        }
    }

    /**
     * The write button scrolls to the adapter's master comment position and opens the editor with
     * no reply target, so the result is posted as a new comment.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_write_comment:
                EventTracker.trackPoint("", new String[]{});
                recyclerView.scrollToPosition(adapter.getMasterCommentPosition());
                openWriteComment((AppUserCommentInfo) null);
                break;
        }
    }

    @Override
    protected void closeActivity() {
        EventTracker.trackPoint("", new String[]{});
        super.closeActivity();
    }

    /**
     * Writes bookId under the same key onCreate reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("extra_book_id", bookId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Cancelling subscriptions keeps late responses from touching this destroyed screen, and
     * unregistering stops commentListener callbacks.
     */
    @Override
    protected void onDestroy() {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
        SocialTaskManager.getInstance().unregisterObserver(commentListener);
        super.onDestroy();
    }

    /**
     * Request code 108 matches openWriteComment; only an OK result with data is posted, and a
     * missing rating defaults to 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 108) {
            if (resultCode == RESULT_OK && data != null) {
                postComment(data.getStringExtra("extra_comment_id"), data.getStringExtra("extra_comment_text"),
                        data.getFloatExtra("extra_comment_rating", 0));
            }
        }
    }

    /**
     * A non-empty comment id posts a reply to it; otherwise a rated comment is posted with the
     * rating rounded up, so 3.5 becomes 4.0.
     */
    @SuppressLint("FloatMath")
    private void postComment(String commentId, String text, float rating) {
        int requestId;
        if (!TextUtils.isEmpty(commentId)) {
            // 回复
            requestId = SocialTaskManager.postCommentOrReplyRequest(bookId, 2, text, commentId, null);
        } else {
            // 评论
            requestId = SocialTaskManager.postRatingRequest(bookId, 2, text, FloatMath.ceil(rating));
        }
        // The id is recorded so commentListener recognises the matching success or failure
        // callback.
        pendingRequestIds.add(requestId);
        ActionTracker.logCommentRank(getLogName(), bookId, rating, text);
    }

    /**
     * isReply only picks the message text; the positive button opens the login screen.
     */
    private void showLoginDialog(boolean isReply) {
        int msg = isReply ? R.string.login_reply_message : R.string.login_dialog_message;
        MessageDialog.showWithCheckBox(context, -1, R.string.main_shortcut_title, msg, R.string.login_at_once,
                R.string.login_at_later, true, new MessageDialogListener() {
                    @Override
                    public void onResult(int which, int checkId, boolean isChecked) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            LoginCollectionActivity.start(context, -1);
                        }
                    }
                });
    }

    /**
     * Starts the editor for result with request code 108 and a fade transition; a null argument
     * means a new comment rather than a reply.
     */
    private void openWriteComment(AppUserCommentInfo replyCommentInfo) {
        Subscribe subscribe = new Subscribe(bookId, 8);
        WriteCommentActivity.startForResult(this, subscribe, replyCommentInfo, 108);
        overridePendingTransition(R.anim.fade_in_anim, R.anim.fade_out_anim);
    }

    /**
     * Expects the clicked view's tag to be the CommentInfo whose replies should be loaded.
     */
    private final View.OnClickListener expandListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CommentInfo tag = (CommentInfo) view.getTag();
            loadReplies(tag);
        }
    };

    /**
     * Guests get the login dialog and nothing else; other users scroll to the next top-level
     * position after the tapped comment and open the editor with it as the reply target.
     */
    private final View.OnClickListener replyListener = new View.OnClickListener() {
        public void onClick(final View view) {
            if(ServiceFacade.getInstance().isGuest()){
                showLoginDialog(true);
                return;
            }
            EventTracker.trackBdBookClickNormalComment();
            EventTracker.trackPoint("", new String[]{});
            EventTracker.trackPoint("", new String[]{});
            final CommentInfo tag = (CommentInfo) view.getTag();
            recyclerView.scrollToPosition(adapter.getNextTopLevelPosition(tag.getCommentId()));
            openWriteComment(new AppUserCommentInfo(tag));
        }
    };

    /**
     * Builds the long-press menu: copy is always offered, delete only when the comment's user id
     * equals getDisplayName(); item ids 0 and 1 match the cases in menuItemListener.
     */
    private final View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(final ContextMenu menu, final View view,
                                        final ContextMenu.ContextMenuInfo menuInfo) {
            final CommentInfo tag = (CommentInfo) view.getTag();
            selectedComment = new AppUserCommentInfo(tag);
            menu.setHeaderTitle(context.getString(R.string.talk_item_operate));
            menu.add(0, 0, 0, context.getString(R.string.operate_copy)).setOnMenuItemClickListener(menuItemListener);
            if (selectedComment.getUserId().equals(ServiceFacade.getInstance().getDisplayName())) {
                menu.add(0, 1, 0, context.getString(R.string.operate_delete))
                        .setOnMenuItemClickListener(menuItemListener);
            }
        }
    };

    /**
     * Acts on selectedComment: item 0 copies its text to the clipboard and item 1 deletes it;
     * returning true marks the click as handled.
     */
    final MenuItem.OnMenuItemClickListener menuItemListener = new MenuItem.OnMenuItemClickListener() {
        public boolean onMenuItemClick(final MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case 0: {
                    final ClipboardManager manager = (ClipboardManager) context.getSystemService("");
                    manager.setText(selectedComment.getComment());
                    EventTracker.trackPoint("", new String[]{});
                    break;
                }
                case 1: {
                    // A display type of 2 asks for confirmation before deleting; any other type
                    // deletes at once.
                    if (selectedComment.getDisplayType() == 2) {
                        MessageDialog.create(BookCommentActivity.this, -1, R.string.comment_delete_text,
                                getString(R.string.comment_delete_text), R.string.comment_delete_delete,
                                R.string.comment_delete_cancel, new MessageDialogListener() {
                                    @Override
                                    public void onResult(int which, int checkBoxId, boolean checked) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            deleteSelectedComment();
                                            EventTracker.trackPoint("", new String[]{});
                                        }
                                    }
                                }).show();
                    } else {
                        deleteSelectedComment();
                        EventTracker.trackPoint("", new String[]{});
                    }
                    break;
                }
            }
            return true;
        }
    };
}
