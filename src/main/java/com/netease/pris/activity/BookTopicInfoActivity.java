/*
 * Shows one book topic with its comment list and lets the user copy, delete, post and reply to
 * comments. start() passes the book, chapter and topic as extras; onCreate reads them, binds the
 * topic into both a standalone view and the list header, registers socialListener, shows the
 * waiting state and asks for the first page. Each socialListener callback acts only on responses
 * whose request id this screen recorded (loadRequestId, moreRequestId or pendingCommentIds).
 * Scrolling to the end pages on with the stored cursor. Replies go through WriteCommentActivity
 * (request 1000), guests go through login first (request 1001), and finish() hands the comment
 * count and login flag back to the caller.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.b.subscribe.DialogHelper;
import com.netease.b.subscribe.DateTimeUtils;
import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.BaseActivity;
import com.netease.framework.ShadowImageView;
import com.netease.pris.fragments.SelfFragment;
import com.netease.framework.SkinManager;
import com.netease.image.ImageLoader;
import com.netease.image.RequestCallback;
import com.netease.juvpris.R;
import com.netease.pris.app.PrisApp;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.pris.social.data.AppUserCommentInfo;
import com.netease.pris.social.data.AppUserTopicCommentInfo;
import com.netease.pris.stat.EventTracker;
import com.netease.pris.activity.adapter.CommentAdapter;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;
import com.netease.social.activity.UserHomePageActivity;

import java.util.LinkedList;
import java.util.List;

/**
 * 文章评论
 */
public class BookTopicInfoActivity extends BaseActivity {
    /**
     * Opens this screen for a result, so the caller later receives the comment count and login
     * flag that finish() puts in the result. The extra keys must match the ones onCreate reads.
     */
    public static void start(Activity context, String bookId, String chapterId, String chapterTitle, AppUserTopicCommentInfo info, int requestCode) {
        Intent intent = new Intent(context, BookTopicInfoActivity.class);
        intent.putExtra("bookId", bookId); 
        intent.putExtra("chapterId", chapterId);
        intent.putExtra("chapterTitle", chapterTitle);
        intent.putExtra("topicInfo", info);
        context.startActivityForResult(intent, requestCode);
    }
    String bookId;
    String chapterId;
   
    String chapterTitle;
    AppUserTopicCommentInfo topicInfo;
    /**
     * Starts from the topic's own count, goes up on each successful post and down on each delete
     * (never below zero), and is returned by finish().
     */
    int commentCount;
    LinearLayout topicLayout;
    View topicView;
    
    /**
     * waitingView, loadFailView, noDataView and commentListView form four states; only
     * showWaiting, showFailed, showEmpty and showList switch between them.
     */
    View waitingView;
    View loadFailView;
    View noDataView;
    
    ListView commentListView;
    View topicHeaderView;
    
    View footView;
    CommentAdapter commentAdapter;
    /**
     * Backing list given to the CommentAdapter constructor in onCreate.
     */
    LinkedList<AppUserCommentInfo> comments;
    EditText replyEditText;
    
    /**
     * Kept across the login screen so that onActivityResult for request 1001 can resume the reply
     * the guest asked for.
     */
    AppUserCommentInfo clickedComment;
    /**
     * Set when the context menu is built and read later by menuItemListener when an item is
     * picked.
     */
    AppUserCommentInfo selectedComment;
    
    /**
     * Stays -1 until computeNameWidth runs; after that it holds a pixel width or WRAP_CONTENT,
     * which bindHeader writes into the name view's layout params.
     */
    int nameWidth = -1;
    /**
     * Request ids of deletes and posts still in flight. A callback removes its id on arrival, so
     * responses whose ids are not listed here are ignored.
     */
    List<Integer> pendingCommentIds;
    /**
     * Passed to loadImageWithTag; the image callback compares its text with the loaded URL to
     * decide whether the bitmap still applies.
     */
    StringBuilder imageTag;
    ShadowImageView topicImageView;
    ShadowImageView headerImageView;
    
    /**
     * -1 means no request is in flight. requestFirstComments and requestMoreComments check it so
     * they never issue a duplicate request.
     */
    int loadRequestId = -1;
    int moreRequestId = -1;
    /**
     * Set by loadMore and cleared by onComments or onCommentsLoadFailed, so scrolling cannot start
     * a second page load while one is running.
     */
    boolean loadingMore = false;
    /**
     * Set when login returns RESULT_OK; finish() reports it as "has_login".
     */
    boolean loggedIn = false;
    /**
     * Paging token from the latest list response. While it is null, loadMore does nothing.
     */
    String cursor;
    
    AdapterView.OnItemClickListener itemClickListener =  new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                long arg3) {
            // Position 0 is topicHeaderView, added as the list header, so adapter indices are shifted
            // by one and the header itself is ignored.
            if (position > 0) {
                clickedComment = commentAdapter.getComment(position - 1); 
                if (clickedComment != null) {
                    // A guest is sent to login with request code 1001, and the reply to
                    // clickedComment resumes in onActivityResult.
                    if (ServiceFacade.getInstance().isGuest()) {
                        LoginCollectionActivity.startForResultChecked(BookTopicInfoActivity.this, 28, 1001);
                    } else {
                        startReply(clickedComment);
                    }
                }
            }
        }
        
    };
    
    View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {

        public void onCreateContextMenu(ContextMenu menu, View v,
                ContextMenu.ContextMenuInfo menuInfo) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // Subtracts one for the header row. The range check then drops the header (-1) and any
            // footer position past the adapter's items.
            int position = info.position - 1;
            if (position >= 0 && position < commentAdapter.getCount()) {
                
                selectedComment = commentAdapter.getComment(position);
                if (selectedComment != null) {
                    menu.setHeaderTitle(getString(R.string.talk_item_operate));
                    menu.add(0, 0, 0, getString(R.string.operate_copy)).setOnMenuItemClickListener(menuItemListener);
                    // Delete is offered only when the comment's user id equals the display name
                    // reported by ServiceFacade; copy is always offered.
                    if (selectedComment.getUserId().equals(ServiceFacade.getInstance().getDisplayName())) {
                        menu.add(0, 1, 0, getString(R.string.operate_delete)).setOnMenuItemClickListener(menuItemListener);
                    } 
                }
            }
        }
        
    };
    
    MenuItem.OnMenuItemClickListener menuItemListener = new MenuItem.OnMenuItemClickListener() {

        public boolean onMenuItemClick(MenuItem item) {
            // Item 0 copies the comment text to the clipboard; item 1 sends a delete request.
            switch (item.getItemId()) {
            case 0: {
                ClipboardManager clip = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                clip.setText(selectedComment.getComment());
                break;
            }
            case 1: {
                // The request id is kept so that onString or onCommentDeleteFailed can tell that this delete's
                // reply belongs to this screen.
                int requestId = SocialTaskManager.deleteTopicCommentRequest(bookId, 2, selectedComment.getCommentId(), topicInfo.getTopicId());
                pendingCommentIds.add(new Integer(requestId));
                break;
            }
            }
            return true;
        }
        
    };
    
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
        
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            // totalItemCount counts the header and any footer too, so this fires once the last
            // row, often the loading footer, becomes visible. loadMore repeats the loadingMore and
            // cursor checks.
            if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount 
                    && !loadingMore) {
                loadMore();
            }
        }
        
    };
    
    /**
     * Registered in onCreate and unregistered in onDestroy. Every callback first checks that the
     * request id belongs to this screen, because the task manager may report results of requests
     * made elsewhere.
     */
    SocialResponseHandler socialListener = new SocialResponseHandler() {
        @Override
        public void onCommentList(int requestId, List<AppUserCommentInfo> queue,
                int totalCount, String cursor) {
            if (loadRequestId == requestId) {
                loadRequestId = -1;
                BookTopicInfoActivity.this.cursor = cursor;
                // The first page replaces whatever the adapter held. A null or empty page switches
                // to the empty state instead of showing an empty list.
                if (queue != null && queue.size() > 0) {
                    showList();
                    commentAdapter.setCommentCount(commentCount);
                    commentAdapter.setTotal(totalCount);
                    commentAdapter.clear();
                    commentAdapter.addComments(queue);
                } else {
                    showEmpty();
                }
            }
        }
        @Override
        public void onBestCommentsFailed(int requestId, int errorId, String message) {
            // Failure of the first-page load: shows the retry state and an error dialog, and frees
            // loadRequestId.
            if (loadRequestId == requestId) {
                loadRequestId = -1;
                showFailed();
                DialogHelper.showError(BookTopicInfoActivity.this, errorId);
            }
        }

        @Override
        public void onComments(int requestId, boolean startHead, List<AppUserCommentInfo> commentInfos,
                String cursor) {
            // Appends the next page, stores the new cursor and hides the footer progress. Clearing
            // loadingMore lets the next scroll to the end page on again.
            if (moreRequestId == requestId) {
                moreRequestId = -1;
                loadingMore = false;
                BookTopicInfoActivity.this.cursor = cursor;
                commentAdapter.addComments(commentInfos);
                if (footView != null) {
                    footView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onCommentsLoadFailed(int requestId, boolean startHead, int errorId,
                String message) {
            // A failed page load keeps the old cursor, so a later scroll to the end retries the
            // same page.
            if (moreRequestId == requestId) {
                moreRequestId = -1;
                loadingMore = false;
                if (footView != null) {
                    footView.setVisibility(View.GONE);
                }
                DialogHelper.showError(BookTopicInfoActivity.this, errorId);
            }
        }

        @Override
        public void onString(int userRequestId, String commentId) {
            // Delete succeeded: removes the comment by id. If that was the last comment, the empty
            // state is shown. The count is lowered only when it is above zero, then both count
            // labels are refreshed.
            if (pendingCommentIds.remove(Integer.valueOf(userRequestId))) {
                commentAdapter.removeComment(commentId);
                commentAdapter.notifyDataSetChanged();
                if (commentAdapter.getItemCount() == 0) {
                    showEmpty();
                }
                if (commentCount > 0) {
                    commentCount--;
                }
                updateCommentCount();
            }
        }

        @Override
        public void onCommentDeleteFailed(int requestId, int errorId, String message) {
            // Matching the id removes it from pendingCommentIds, and the user sees a toast; the
            // list stays unchanged.
            if (pendingCommentIds.remove(Integer.valueOf(requestId))) {
                ToastUtils.showToast(BookTopicInfoActivity.this, R.string.operate_delete_fail);
            }
        }

        @Override
        public void onCommentPrompt(int requestId, AppUserCommentInfo comment,
                AppPromptInfo promptInfo, boolean reply) {
            // Post succeeded. A server prompt takes priority over the plain reply or comment
            // toast. The reply box and the saved failed-comment text are cleared, and a returned
            // comment is appended and counted; with no comment, only the toasts and clearing
            // happen.
            if (pendingCommentIds.remove(Integer.valueOf(requestId))) {
                if (promptInfo != null) {
                    ToastUtils.showPromptToast(PrisApp.getInstance(), promptInfo);
                } else {
                    if (reply) {
                        ToastUtils.showBottomToast(BookTopicInfoActivity.this, R.string.article_reply_ok_toast, Toast.LENGTH_SHORT);
                    } else {
                        ToastUtils.showBottomToast(BookTopicInfoActivity.this, R.string.article_comment_ok_toast, Toast.LENGTH_SHORT);
                    }
                }
                replyEditText.setText(null); 
                AppPrefs.setCommentFailSave(null);
                if (comment != null) {
                    showList();
                    commentAdapter.addComment(comment);
                    commentCount++;
                    updateCommentCount();
                }
            }
        }

        @Override
        public void onCommentPostFailed(int requestId, int errorId, String message,
                boolean error) {
            // Post failed: the error dialog shows the server message. The draft text in AppPrefs
            // is left as it is.
            if (pendingCommentIds.remove(Integer.valueOf(requestId))) {
                DialogHelper.showErrorWithMessage(BookTopicInfoActivity.this, errorId, message);
            }
        }
        
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme(true);
        // Extras are read inside a try block; any exception ends the screen before views are
        // built.
        try {
            Intent intent = getIntent();
            if (intent != null) {
                bookId = intent.getStringExtra("bookId");
                chapterId = intent.getStringExtra("chapterId");
                chapterTitle = intent.getStringExtra("chapterTitle");
                topicInfo = (AppUserTopicCommentInfo) intent.getParcelableExtra("topicInfo");
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }
        
        // These collections must exist before the adapter and listeners that use them are created
        // below.
        imageTag = new StringBuilder();
        comments = new LinkedList<AppUserCommentInfo>();
        pendingCommentIds = new LinkedList<Integer>();
        
        commentCount = topicInfo.getCommentCount();
        setContentView(R.layout.book_topic_info);
        setTitle(chapterTitle);
        topicLayout = (LinearLayout) findViewById(R.id.linearLayout_topic);
        topicView = findViewById(R.id.topic_view);
        
        waitingView = findViewById(R.id.waiting);
        loadFailView = findViewById(R.id.load_fail);
        noDataView = findViewById(R.id.linearLayout_no_data); 
        
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Computed before bindHeader, which copies nameWidth into the name views' layout params. A
        // scratch row is measured, so the width is the same for both bound views.
        nameWidth = computeNameWidth(topicInfo, inflater);
        topicHeaderView = inflater.inflate(R.layout.book_topic_list_item, null);
        
        topicHeaderView.setBackgroundColor(SkinManager.getInstance(this).getSkinColor(R.color.book_topic_info_bg_color));
        commentListView = (ListView) findViewById(R.id.listView_comment);
        // The header is added before setAdapter. ListView on API levels below 19 rejects
        // addHeaderView after an adapter is set.
        commentListView.addHeaderView(topicHeaderView);
        commentAdapter = new CommentAdapter(this, comments);
        commentAdapter.setCommentCount(commentCount);
        // Type 2 matches the type passed to getBestTopicCommentsRequest and deleteTopicCommentRequest for this
        // topic.
        commentAdapter.setSource(2, bookId); //type==2
        commentAdapter.setTopicId(topicInfo.getTopicId());
        commentListView.setAdapter(commentAdapter);
        commentListView.setOnScrollListener(scrollListener);
        commentListView.setOnCreateContextMenuListener(contextMenuListener);
        commentListView.setOnItemClickListener(itemClickListener);
        
        replyEditText = (EditText) findViewById(R.id.editText_message);
        replyEditText.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                EventTracker.trackTopicDiscussCommentClick();
                startReply(null);
            }
            
        });
        
        // The topic is bound twice: topicView is shown in the waiting, failed and empty states,
        // and topicHeaderView is the list header. Each call leaves topicImageView pointing at that
        // view's image.
        bindHeader(topicView);
        bindHeader(topicHeaderView);
        // Runs after both bindHeader calls because bindHeader resets the avatar to the no_avatar
        // placeholder, which would overwrite a bitmap already set.
        loadTopicImage();
        // The observer is registered before the first request is issued, so that request's
        // response can reach socialListener.
        SocialTaskManager.getInstance().registerObserver(socialListener);
        showWaiting();
        requestFirstComments();
    }
    
    private void requestFirstComments() {
        if (loadRequestId == -1) {
            // Type 2 and the topic id select this topic's comment list. The returned id is what
            // onCommentList and onBestCommentsFailed compare against.
            loadRequestId = SocialTaskManager.getBestTopicCommentsRequest(2, bookId, topicInfo.getTopicId());
        }
    }

    private void requestMoreComments() {
        if (moreRequestId == -1) {
            // Uses the cursor from the latest list response; moreRequestId guards against a second
            // request while one is running.
            moreRequestId = SocialTaskManager.getMoreCommentsRequest(cursor);
        }
    }

    private void showWaiting() {
        topicLayout.setVisibility(View.VISIBLE);
        waitingView.setVisibility(View.VISIBLE);
        loadFailView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        commentListView.setVisibility(View.GONE);
    }

    final void showFailed() {
        topicLayout.setVisibility(View.VISIBLE);
        waitingView.setVisibility(View.GONE);
        loadFailView.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);
        commentListView.setVisibility(View.GONE);
    }

    final void showEmpty() {
        topicLayout.setVisibility(View.VISIBLE);
        waitingView.setVisibility(View.GONE);
        loadFailView.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);
        commentListView.setVisibility(View.GONE);
    }

    /**
     * The list state hides topicLayout because the list header already shows the topic at the top
     * of the list.
     */
    final void showList() {
        topicLayout.setVisibility(View.GONE);
        waitingView.setVisibility(View.GONE);
        loadFailView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        commentListView.setVisibility(View.VISIBLE);
    }

    private void bindHeader(View view) {
        // Leaves topicImageView pointing at this view's avatar; loadTopicImage later sets it again
        // explicitly.
        topicImageView = (ShadowImageView) view.findViewById(R.id.topic_image);
        ImageView masterIcon = (ImageView) view.findViewById(R.id.icon_master);
        ImageView vipIcon = (ImageView) view.findViewById(R.id.icon_vip_icon);
        
        TextView nameView = (TextView) view.findViewById(R.id.topic_comment_name);
        TextView levelView = (TextView) view.findViewById(R.id.textView_level);
        TextView commentCountText = (TextView) view.findViewById(R.id.topic_comment_count_text);
        TextView titleView = (TextView) view.findViewById(R.id.textView_title);
        TextView contentView = (TextView) view.findViewById(R.id.textView_content);
        // Lifts any line limit from the shared list-item layout so the full topic text shows.
        contentView.setMaxLines(Integer.MAX_VALUE);
        TextView timeView = (TextView) view.findViewById(R.id.topic_comment_time);
        view.findViewById(R.id.linearLayout_gap).setVisibility(View.GONE);
        ImageView topIcon = (ImageView) view.findViewById(R.id.imageView_top);
        
        String name = topicInfo.getNickName();
        if (topicInfo.isSelf()) {
            nameView.setText(Html.fromHtml(name + getString(R.string.writer_self)));
        } else {
            nameView.setText(name);
        }
        ((LinearLayout.LayoutParams)nameView.getLayoutParams()).width = nameWidth;
        int masterLevel = topicInfo.getMasterLevel();
        // Master levels 1 to 10 index levelIcons from zero, so level 3 uses levelIcons[2]. Any
        // other value hides the icon.
        if (masterLevel >= 1 && masterLevel <= 10) {
            masterIcon.setVisibility(View.VISIBLE);
            SkinManager manager = SkinManager.getInstance(BookTopicInfoActivity.this);
            masterIcon.setImageDrawable(manager.getSkinDrawable(SelfFragment.levelIcons[masterLevel - 1]));
        } else {
            masterIcon.setVisibility(View.GONE);
        }
        int level = topicInfo.getUserLevel();
        // A level of 0 or less hides the label; level 5 shows "LV.5".
        if (level > 0) {
            levelView.setVisibility(View.VISIBLE);
            levelView.setText("LV." + level);
        } else {
            levelView.setVisibility(View.GONE);
        }
        titleView.setText(topicInfo.getTitle());
        contentView.setText(topicInfo.getContent());
        commentCountText.setText(String.valueOf(topicInfo.getCommentCount()));
        timeView.setText(DateTimeUtils.formatFriendlyTime(this, topicInfo.getTime()));
        // Clears any tint and shows the placeholder until loadTopicImage's callback delivers the
        // real avatar.
        topicImageView.setColorFilter(null);
        topicImageView.setImageResource(R.drawable.no_avatar);
        
        if (topicInfo.isVip()) {
            vipIcon.setVisibility(View.VISIBLE);
        } else {
            vipIcon.setVisibility(View.GONE);
        }
        
        topicImageView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                UserHomePageActivity.startWithUserId(BookTopicInfoActivity.this, topicInfo.getUserId());
            }
            
        });
        
        nameView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                UserHomePageActivity.startWithUserId(BookTopicInfoActivity.this, topicInfo.getUserId());
            }
            
        });
        
        if(topicInfo.getTopFlag() == 1) {
            topIcon.setVisibility(View.VISIBLE);
        } else {
            topIcon.setVisibility(View.GONE);
        }
    }

    private void loadTopicImage() {
        // Both avatars are looked up again because topicImageView was last set by bindHeader on
        // the header view. After this, it refers to topicView's avatar and headerImageView to the
        // header's.
        topicImageView = (ShadowImageView) topicView.findViewById(R.id.topic_image);
        headerImageView = (ShadowImageView) topicHeaderView.findViewById(R.id.topic_image);
        String imageUrl = topicInfo.getImageUrl();
        
        RequestCallback callback = new RequestCallback() {

            @Override
            public void onBitmapLoaded(String url, Bitmap bitmap) {
                if(bitmap != null) {
                    // Applies the bitmap only when imageTag still matches this URL, and sets both
                    // avatars from the single load.
                    if (imageTag.toString().equals(url)) {
                        topicImageView.setImageBitmap(bitmap);
                        headerImageView.setImageBitmap(bitmap);
                    }
                }
            }
            
        };
        
        ImageLoader.getInstance().loadImageWithTag(imageTag, 1,
                imageUrl, callback, -1, -1, 2, -1);
    }
    
    final void updateCommentCount() {
        TextView countView1 = (TextView) topicView.findViewById(R.id.topic_comment_count_text);
        TextView countView2 = (TextView) topicHeaderView.findViewById(R.id.topic_comment_count_text);
        // A negative count is shown as 0 in both the standalone topic view and the list header.
        if (commentCount < 0) {
            countView1.setText(String.valueOf(0));
            countView2.setText(String.valueOf(0));
        } else {
            countView1.setText(String.valueOf(commentCount));
            countView2.setText(String.valueOf(commentCount));
        }
    }
    
    /**
     * A null replyComment starts a new top-level comment; otherwise it is a reply. The text comes
     * back in onActivityResult under request code 1000.
     */
    private void startReply(AppUserCommentInfo replyComment) {
        WriteCommentActivity.start(this, topicInfo.getTopicId(), replyComment, 1000);
        overridePendingTransition(R.anim.fade_in_anim, R.anim.fade_out_anim);
    }

    final void loadMore() {
        // Without a cursor there is no next page, so nothing is shown or requested.
        if (cursor != null && !loadingMore) {
            loadingMore = true;
            // The footer is inflated once, and footView keeps only its progress part. The
            // footer-count check keeps a second footer from being added to the list.
            if (footView == null) {
                View view = LayoutInflater.from(this).inflate(R.layout.gentie_more_foot, null);
                if (commentListView.getFooterViewsCount() == 0) {
                    commentListView.addFooterView(view);
                }
                footView = view.findViewById(R.id.foot_linear_progress);
            }
            footView.setVisibility(View.VISIBLE);
            requestMoreComments();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1000 comes from WriteCommentActivity. On OK, the returned parent id (null or a
        // comment id) and text are posted, and the request id is tracked for onCommentPrompt and
        // onCommentPostFailed. On cancel, the unsent text goes back into the reply box.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String parentId = data.getStringExtra("extra_comment_id");
                    String comment = data.getStringExtra("extra_comment_text");
                    int requestId = SocialTaskManager.postBookTopicCommentRequest(bookId, topicInfo.getTopicId(), parentId, comment);
                    pendingCommentIds.add(new Integer(requestId));
                }
            } else if (resultCode == RESULT_CANCELED) {
                if (data != null) {
                    String text = data.getStringExtra("extra_comment_text");
                    if (replyEditText != null) {
                        replyEditText.setText(text);
                    }
                }
            }
        } else if (requestCode == 1001) {
            // Request 1001 comes from login. On OK the screen remembers the login for the caller
            // and resumes the reply to clickedComment.
            if (resultCode == RESULT_OK) {
                loggedIn = true;
                startReply(clickedComment);
            }
        }
    }
    
    /**
     * Reports RESULT_OK every time it runs, including the early exit from onCreate, with the
     * current count and login flag. Callers must read the extra keys exactly as spelled here.
     */
    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("topic_commnet_count", commentCount);
        data.putExtra("has_login", loggedIn);
        setResult(RESULT_OK, data);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops socialListener from getting responses after the activity is destroyed.
        SocialTaskManager.getInstance().unregisterObserver(socialListener);
    }

    /**
     * Measures a scratch row at its natural width and returns a name width that fits the row on
     * screen. If all parts fit, WRAP_CONTENT is returned. Example: screen 720, padding 20, head
     * 100, margin 10, name 400, level 60, vip 40, count 120 gives 750 > 720, so the name gets
     * 720-20-100-10-60-40-120 = 370. A remainder of 0 or less falls back to WRAP_CONTENT.
     */
    private int computeNameWidth(AppUserTopicCommentInfo info, LayoutInflater inflater) {
        int width = DeviceUtils.getScreenSize(this)[0];
        int paddingLeft = getResources().getDimensionPixelSize(R.dimen.book_topic_list_item_head_container_left_padding);
        int headWidth = getResources().getDimensionPixelSize(R.dimen.book_topic_list_item_icon_container_width);
        int nameContainerLeftMargin = getResources().getDimensionPixelSize(R.dimen.book_topic_list_item_name_container_left_margin);
        int vipLeftMargin = getResources().getDimensionPixelSize(R.dimen.book_topic_list_item_vip_left_margin);
        int levelMargin = getResources().getDimensionPixelSize(R.dimen.book_topic_list_item_level_left_margin);
        ViewGroup itemView = (ViewGroup) inflater.inflate(R.layout.book_topic_list_item, null);
        ImageView vipIcon = (ImageView) itemView.findViewById(R.id.icon_vip_icon);
        TextView nameText = (TextView) itemView.findViewById(R.id.topic_comment_name);
        TextView levelView = (TextView) itemView.findViewById(R.id.textView_level);
        View commentCountView = itemView.findViewById(R.id.topic_comment_count);
        
        String name = info.getNickName();
        // The row is filled the same way bindHeader fills it, so the measured widths match what is
        // displayed.
        if (info.isSelf()) {
            nameText.setText(Html.fromHtml(name + getString(R.string.writer_self)));
        } else {
            nameText.setText(name);
        }
        int level = info.getUserLevel();
        if (level > 0) {
            levelView.setVisibility(View.VISIBLE);
            levelView.setText("LV." + level);
        } else {
            levelView.setVisibility(View.GONE);
        }
        if (info.isVip()) {
            vipIcon.setVisibility(View.VISIBLE);
        } else {
            vipIcon.setVisibility(View.GONE);
        }
        TextView countText = (TextView) commentCountView.findViewById(R.id.topic_comment_count_text);
        
        int count = info.getCommentCount();
        if (count > 0) {
            countText.setText(String.valueOf(count));
        } else {
            countText.setText("0");
        }
        // measure(0, 0) passes an UNSPECIFIED spec for both axes, so each view reports its natural
        // content width.
        nameText.measure(0, 0);
        int nameWidth = nameText.getMeasuredWidth();
        int levelWidth = 0;
        // The level label and vip icon count toward the row, with their margins, only when they
        // are shown.
        if (level > 0) {
            levelView.measure(0, 0);
            levelWidth = levelView.getMeasuredWidth() + levelMargin;
        }
        int vipWidth = 0;
        if (info.isVip()) {
            vipIcon.measure(0, 0);
            vipWidth = vipIcon.getMeasuredWidth() + vipLeftMargin;
        }
        commentCountView.measure(0, 0);
        int countWidth = commentCountView.getMeasuredWidth();
        int nameWidthInt = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (paddingLeft + headWidth + nameContainerLeftMargin + nameWidth + levelWidth + vipWidth + countWidth > width) {
            nameWidthInt = width - paddingLeft - headWidth - nameContainerLeftMargin - levelWidth - vipWidth - countWidth;
            if (nameWidthInt <= 0) {
                nameWidthInt = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
        return nameWidthInt;
    }
}
