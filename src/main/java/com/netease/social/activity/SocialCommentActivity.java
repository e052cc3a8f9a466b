/*
 * Runs a screen that lists the comments on one target named in the intent extras, posts new
 * comments or replies, and copies or deletes a comment from a long-press menu. onCreate registers
 * socialListener with SocialTaskManager and then asks for the first page. Each result callback
 * compares the returned id with requestId, and page results also with pageRequestId, before it
 * changes the list, the footer, the title count or the reply controls. Scrolling to the last row
 * calls loadMoreComments while loading is false, and nextCursor carries the position from one page
 * to the next. Unsent or failed text is kept in AppPrefs as one string joined by "_#&" and is
 * restored when the same target opens again.
 */
package com.netease.social.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.b.subscribe.DialogHelper;
import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.BaseActivity;
import com.netease.juvpris.R;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.activity.adapter.CommentAdapter;
import com.netease.pris.activity.dialog.MessageDialog;
import com.netease.pris.activity.dialog.MessageDialogListener;
import com.netease.pris.activity.view.CommentModalView;
import com.netease.pris.activity.view.OnScrollChangedListener;
import com.netease.pris.app.PrisApp;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.pris.social.data.AppUserCommentInfo;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;

import java.util.LinkedList;
import java.util.List;

/**
 * Shows the comments of one target, loads further pages as the list is scrolled to its end, and
 * posts, deletes and copies comments. Results from SocialTaskManager are matched against the
 * requestId field, so only the most recently issued request is acted on; later-page results are
 * also matched against pageRequestId.
 */
public class SocialCommentActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Id of the commented target, read from the "extra_id" extra. It is the first part of a saved
     * draft, and a draft is only matched against it when it is not null.
     */
    String targetId;

    /**
     * Read from "extra_type" with 0 as the default, and passed to the adapter and to the page and
     * delete requests.
     */
    int targetType;

    /**
     * Id of the comment being replied to, or null for a new top-level comment. It is cleared after
     * a successful post, in saveDraft, and when the box is emptied outside reply mode.
     */
    String replyToId;

    /**
     * Cursor taken from the last page result. Null or empty means no further page, which makes
     * loadMoreComments do nothing.
     */
    String nextCursor = null;

    /**
     * Set while a later page is requested so onScroll does not issue a second request. A page
     * result or a page failure clears it.
     */
    boolean loading = false;

    /**
     * The list handed to the CommentAdapter constructor. The context menu indexes it by position
     * and onString removes from it.
     */
    LinkedList<AppUserCommentInfo> comments = new LinkedList<AppUserCommentInfo>();

    /**
     * Overwritten by every page load, post and delete. A later-page result still in flight when a
     * comment is posted is matched through pageRequestId instead.
     */
    int requestId = -1;

    /** The most recently issued later-page request. */
    int pageRequestId = -1;

    CommentAdapter adapter;

    ListView commentList;

    EditText replyEdit;

    Button replyButton;

    TextView titleView;

    CommentModalView modalView;

    /**
     * waitingContainer is shown during the first load. noCommentsView, with the text in tipsView,
     * is shown when there is nothing to list or an error. moreFootView is the list footer shown
     * while a further page exists.
     */
    View waitingContainer, noCommentsView, moreFootView;

    private TextView tipsView, replyBackView;

    /**
     * Text of the last post sent, kept so onCommentPostFailed can store it as a draft.
     */
    String pendingReplyText;

    /**
     * Position of the tapped comment. The handler scrolls the list back to it.
     */
    int selectedPosition;

    /**
     * Set when the context menu is built; both menu items act on it.
     */
    AppUserCommentInfo selectedComment;

    /**
     * Count shown in the title. It starts from "extra_num", rises by one on each posted comment,
     * falls by one on each delete result and is held at 0.
     */
    int commentCount;

    /**
     * True from a list-item tap until hideReplyPanel or saveDraft. While it is true, clearing the
     * box keeps replyToId.
     */
    boolean replying;

    /**
     * Opens the screen for one target. onCreate reads the three extras back under the same keys,
     * with 0 as the default for type and count.
     */
    public static void start(Context context, String articleId, int articleType, int articleCount) {
        Intent intent = new Intent(context, SocialCommentActivity.class);
        intent.putExtra("extra_id", articleId);
        intent.putExtra("extra_type", articleType);
        intent.putExtra("extra_num", articleCount);
        context.startActivity(intent);
    }

    /**
     * Message 0 scrolls the list to selectedPosition. It is posted rather than run inline, so the
     * scroll happens on a later turn of the main looper.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    commentList.setSelection(selectedPosition);
                }
                    break;
                default:
                    break;
            }
        }

    };

   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       findViewById(R.id.base_header_container).setVisibility(View.GONE);
        setContentView(R.layout.article_comment_container);
        // Registered before loadFirstComments issues its request, so the first result has an
        // observer; onDestroy unregisters it.
        SocialTaskManager.getInstance().registerObserver(socialListener);
        targetId = getIntent().getStringExtra("extra_id");
        targetType = getIntent().getIntExtra("extra_type", 0);
        commentCount = getIntent().getIntExtra("extra_num", 0);
        initViews();
        initListeners();

        replyButton.setText(R.string.send_message);
        replyEdit.setHint(R.string.comment_hit);
        replyEdit.setEnabled(true);
        // Restore an unsent draft saved as "targetId_#&replyToId_#&text"
        String fail = AppPrefs.getCommentFailSave();
        // Example: a stored "t1_#&c9_#&hello" opened for t1 sets replyToId to c9 and puts hello in
        // the box. A stored "t1_#&_#&hello" splits into "t1", "" and "hello", and the empty middle
        // part leaves replyToId null.
        if (fail != null && this.targetId != null) {
            String[] strings = fail.split("_#&");
            if (strings.length >= 3 && this.targetId.equals(strings[0])) {
                if (!TextUtils.isEmpty(strings[1])) {
                    this.replyToId = strings[1];
                }
                replyEdit.setText(strings[2]);
                replyButton.setEnabled(true);
            }
        }

        loadFirstComments();
    }

    @Override
    protected void onResume() {
        // Redraws the rows on return to the screen, for example after the login screen that
        // promptLogin can open.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The draft is saved before the listener is dropped. saveDraft also empties the box and
        // resets replyToId and replying.
        saveDraft();
        SocialTaskManager.getInstance().unregisterObserver(socialListener);
        if (this.scrollListener != null) {
            this.scrollListener = null;
        }
        super.onDestroy();
    }

    /**
     * Looks up the views. moreFootView is inflated without a parent because it is attached only as
     * a list footer while a further page exists. The reply button starts disabled until the
     * TextWatcher or a restored draft enables it.
     */
    private void initViews() {
        this.titleView = ((TextView) findViewById(R.id.comment_title_bar).findViewById(R.id.head_title));
        this.titleView.setText(String.format(getString(R.string.pinglun_nums), new Object[] {
            Integer.valueOf(this.commentCount)
        }));
        this.commentList = ((ListView) findViewById(R.id.pris_comments));
        this.waitingContainer = findViewById(R.id.comments_waiting_container);
        this.noCommentsView = findViewById(R.id.no_comments);
        this.tipsView = ((TextView) findViewById(R.id.comment_tips));
        this.moreFootView = LayoutInflater.from(this).inflate(R.layout.gentie_more_foot, null);
        this.modalView = ((CommentModalView) findViewById(R.id.comment_modal));
        this.replyBackView = ((TextView) findViewById(R.id.reply_back));
        this.replyEdit = ((EditText) findViewById(R.id.reply_edit));
        this.replyButton = ((Button) findViewById(R.id.reply));
        this.replyButton.setEnabled(false);
    }

    private void initListeners() {
        // The adapter is created here, but it is set on the list only when a result is shown.
        this.adapter = new CommentAdapter(this, this.comments);
        this.adapter.setSource(targetType, targetId);
        this.replyButton.setOnClickListener(this);
        this.replyBackView.setOnClickListener(this);
        this.replyEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty, so the button stays disabled and it cannot
                // be sent. When the box is emptied outside reply mode, replyToId is dropped so the
                // next post is a new comment; during a reply the target is kept.
                String str = s.toString().trim();
                if (str.length() > 0) {
                    replyButton.setEnabled(true);
                } else {
                    replyButton.setEnabled(false);
                    if (!replying) {
                        replyToId = null;
                    }
                }
            }
        });
        this.replyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus shows the modal overlay, which calls hideReplyPanel when tapped. The
                // cursor moves to the end of any restored or typed text.
                if (hasFocus) {
                    modalView.setVisibility(View.VISIBLE);
                    EditText editText = (EditText) v;
                    String text = editText.getText().toString();
                    if (text != null) {
                        editText.setSelection(text.length());
                    }
                }
            }
        });
        this.commentList.setOnScrollListener(this.scrollListener);
        this.commentList.setOnCreateContextMenuListener(this.contextMenuListener);
        this.commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long arg) {
                // Positions at or past the adapter count belong to the footer row and are ignored.
                if (position >= adapter.getCount()) {
                    return;
                }
                replying = true;
                // A guest gets the login dialog with the reply wording. Because clickItem is true,
                // choosing "later" posts nothing.
                if (ServiceFacade.getInstance().isGuest()) {
                    promptLogin(null, true);
                } else {
                    AppUserCommentInfo info = adapter.getComment(position);
                    selectedPosition = position;
                    replyToId = info.getCommentId();
                    // The hint names the author only when the comment has an id that can be
                    // replied to.
                    if (!TextUtils.isEmpty(replyToId)) {
                        String name = info.getName();
                        replyEdit.setHint(getString(R.string.comment_popu_reply) + name + ":");
                    }
                    focusReplyEdit();
                }
            }
        });
        this.modalView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideReplyPanel();
            }
        });
        this.modalView.setSizeChangeListener(new OnScrollChangedListener() {

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // When the new top value t is not greater than the old one, message 0 is posted so
                // the list returns to the tapped comment.
                if (t <= oldt) {
                    SocialCommentActivity.this.handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * Shows the empty-state view with the error text or the no-comments text and hides the
     * spinner. Callers hide the list themselves where they need to.
     */
    public void showNoCommentsTip(boolean error) {
        if (error) {
            this.tipsView.setText(getResources().getString(R.string.comment_error));
        } else {
            this.tipsView.setText(getResources().getString(R.string.comment_null));
        }
        this.noCommentsView.setVisibility(View.VISIBLE);
        this.waitingContainer.setVisibility(View.GONE);
    }

    /**
     * Shows the spinner and stores the first-page request id in requestId, so only that result is
     * handled.
     */
    private void loadFirstComments() {
        this.noCommentsView.setVisibility(View.GONE);
        this.waitingContainer.setVisibility(View.VISIBLE);
        this.requestId = SocialTaskManager.getCommentRequest(targetId, targetType);
    }

    /**
     * Sends a request only when nextCursor is non-empty; otherwise loading stays false and nothing
     * happens. The id goes into both requestId and pageRequestId, so the page result still matches
     * if a post overwrites requestId in the meantime. The footer is added only when none is
     * attached, so repeated calls do not stack footers.
     */
    final void loadMoreComments() {
        if (!TextUtils.isEmpty(nextCursor)) {
            loading = true;
            this.requestId = this.pageRequestId = SocialTaskManager.getMoreCommentsRequest(nextCursor);
            if (this.commentList.getFooterViewsCount() == 0) {
                this.commentList.addFooterView(moreFootView);
            }
        }
    }

    SocialResponseHandler socialListener = new SocialResponseHandler() {

        @Override
        public void onComments(int requestId, boolean more, List<AppUserCommentInfo> comments,
                String nextUrl) {
            // When more is false the result is a first page that replaces the list. When it is
            // true the result is a later page that is appended.
            if (requestId == SocialCommentActivity.this.requestId || requestId == pageRequestId) {
                // An empty first page shows the no-comments tip. An empty later page falls through
                // to the else branch and only updates the cursor and the footer.
                if (more == false && (comments == null || comments.size() == 0)) {
                    showNoCommentsTip(false);
                    commentList.setVisibility(View.GONE);
                } else {
                    loading = false;
                    // The cursor that produced this page is compared with the one returned, and a
                    // repeated cursor ends paging. Example: nextCursor "c2" with nextUrl "c2"
                    // gives null, so onScroll stops requesting; nextUrl "c3" gives "c3".
                    String url = nextCursor;
                    SocialCommentActivity.this.nextCursor = null;
                    if (!TextUtils.isEmpty(nextUrl)) {
                        if (nextUrl.equals(url)) {
                            nextCursor = null;
                        } else {
                            nextCursor = nextUrl;
                        }
                    } else {
                        nextCursor = null;
                    }
                    if (more == false) {
                        // The footer is added before setAdapter, because ListView on older
                        // platform levels accepts footers only before an adapter is set.
                        if (!TextUtils.isEmpty(nextCursor)) {
                            commentList.addFooterView(moreFootView);
                        }
                        updateList(comments, more);
                        commentList.setAdapter(adapter);
                        if (adapter.getCount() > 0) {
                            waitingContainer.setVisibility(View.GONE);
                            noCommentsView.setVisibility(View.GONE);
                            commentList.setVisibility(View.VISIBLE);
                        } else {
                            showNoCommentsTip(false);
                            commentList.setVisibility(View.GONE);
                        }
                    } else {
                        // For a later page the footer is removed and added again after the rows
                        // are appended. This keeps it last, and it stays off once no cursor
                        // remains.
                        if (commentList.getFooterViewsCount() > 0) {
                            commentList.removeFooterView(moreFootView);
                        }
                        updateList(comments, more);
                        if (!TextUtils.isEmpty(nextCursor)) {
                            commentList.addFooterView(moreFootView);
                        }
                    }
                }
            }
        }

        @Override
        public void onCommentsLoadFailed(int requestId, boolean isMore, int flag, String msg) {
            // A failed later page only loses its footer, while a failed first page shows the error
            // tip. Both clear loading, and nextCursor is unchanged, so the next scroll to the end
            // asks for the page again.
            if (requestId == SocialCommentActivity.this.requestId || requestId == pageRequestId) {
                DialogHelper.showErrorWithMessage(SocialCommentActivity.this, flag, msg);
                loading = false;
                if (isMore) {
                    commentList.removeFooterView(moreFootView);
                } else {
                    showNoCommentsTip(true);
                }
            }
        }

        @Override
        public void onCommentPrompt(int requestId, AppUserCommentInfo comment,
                AppPromptInfo promptInfo, boolean isReply) {
            // Only requestId is compared here, so a post result is handled only if no page load or
            // delete has been issued after the post.
            if (requestId == SocialCommentActivity.this.requestId) {
                if (comment != null) {
                    if (promptInfo != null) {
                        ToastUtils.showPromptToast(PrisApp.getInstance(), promptInfo);
                    } else if (isReply) {
                        ToastUtils.showBottomToast(SocialCommentActivity.this,
                                R.string.article_reply_ok_toast, Toast.LENGTH_SHORT);
                    } else {
                        ToastUtils.showBottomToast(SocialCommentActivity.this,
                                R.string.article_comment_ok_toast, Toast.LENGTH_SHORT);
                    }

                    // A successful post clears any stored draft.
                    AppPrefs.setCommentFailSave(null);
                    if (null != adapter) {
                        adapter.addComment(comment);
                        // The title is rebuilt from the new count. The adapter is set again so the
                        // list shows even when an empty first page had hidden it.
                        commentCount++;
                        titleView.setText("评论(" + commentCount + ")");
                        noCommentsView.setVisibility(View.GONE);
                        waitingContainer.setVisibility(View.GONE);
                        commentList.setAdapter(adapter);
                        commentList.setVisibility(View.VISIBLE);
                    }
                    // The controls are enabled before the box is emptied. Emptying the box runs
                    // the TextWatcher, which disables the button again and clears replyToId when
                    // not replying.
                    setSendingState(true);
                    replyEdit.setText(null);
                    replyToId = null;
                }
            }
        }

        @Override
        public void onCommentPostFailed(int requestId, int errorId, String errorMsg, boolean isReply) {
            if (requestId == SocialCommentActivity.this.requestId) {
                if (isReply) {
                    ToastUtils.showToast(SocialCommentActivity.this,
                            R.string.article_reply_fail_toast);
                } else {
                    ToastUtils.showToast(SocialCommentActivity.this,
                            R.string.article_comment_fail_toast);
                }
                // The draft uses the layout that onCreate parses, with an empty middle part when
                // there is no replyToId. pendingReplyText holds the text that was sent.
                if (null != targetId) {
                    String fail = targetId + "_#&_#&" + pendingReplyText;
                    if (null != replyToId) {
                        fail = targetId + "_#&" + replyToId + "_#&" + pendingReplyText;
                    }
                    AppPrefs.setCommentFailSave(fail);
                }
                // The unsent text stays in the box, and enabling the controls lets the user send
                // it again.
                setSendingState(true);
            }
        }

        @Override
        public void onString(int requestId, String commentId) {
            // Receives the id of a deleted comment. The first comment with that id is removed, and
            // the loop stops at once so the list is not iterated after the change.
            if (requestId == SocialCommentActivity.this.requestId) {
                for (AppUserCommentInfo info : comments) {
                    if (info.getCommentId().equals(commentId)) {
                        comments.remove(info);
                        break;
                    }
                }
                // The count falls once per delete result and is held at 0. Reaching 0 shows the
                // no-comments tip.
                commentCount--;
                if (commentCount <= 0) {
                    commentCount = 0;
                    showNoCommentsTip(false);
                }
                titleView.setText("评论(" + commentCount + ")");
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onCommentDeleteFailed(int requestId, int errorId, String errorMsg) {
            if (requestId == SocialCommentActivity.this.requestId) {
                ToastUtils.showToast(SocialCommentActivity.this, R.string.operate_delete_fail);
            }
        }

    };

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int first, int visible, int total) {
            // Example: with 20 rows plus the footer, total is 21, so first 14 with visible 7
            // reaches the end and asks for the next page. A total of 0 is skipped, so an empty
            // list triggers nothing.
            if (total > 0 && first + visible == total) {
                if (!loading) {
                    loadMoreComments();
                }
            }
        }

    };

    /**
     * Focusing the box shows the modal overlay through the focus listener, and showSoftInput then
     * opens the keyboard for it.
     */
    final void focusReplyEdit() {
        this.replyEdit.requestFocus();
        showSoftInput(this.replyEdit);
    }

    /**
     * Leaves reply mode. The hint is reset only if the box had focus, and the keyboard is hidden
     * either way. replyToId is kept, so a half-written reply still targets the same comment.
     */
    final void hideReplyPanel() {
        replying = false;
        this.modalView.setVisibility(View.GONE);
        if (this.replyEdit.isFocused()) {
            this.replyEdit.setHint(R.string.comment_hit);
            this.replyEdit.clearFocus();
        }
        hideSoftInput(replyEdit);
    }

    /**
     * A null or empty page changes nothing. A first page replaces the adapter's rows with a copy
     * of the list, and a later page is appended.
     */
    private void updateList(List<AppUserCommentInfo> list, boolean isMore) {
        if (null != list && list.size() != 0) {
            if (isMore) {
                this.adapter.addComments(list);
            } else {
                this.adapter.clearComments();
                this.adapter.setComments(new LinkedList<AppUserCommentInfo>(list));
            }
        }
    }

    View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // The range check skips the footer row. Delete is offered only when the comment's user
            // id equals the current display name.
            int index = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
            if (index >= 0 && index < comments.size()) {
                selectedComment = comments.get(index);
                menu.setHeaderTitle(getString(R.string.talk_item_operate));
                menu.add(Menu.NONE, 0, Menu.NONE, getString(R.string.operate_copy)).setOnMenuItemClickListener(menuItemListener);
                if (selectedComment.getUserId().equals(ServiceFacade.getInstance().getDisplayName())) {
                    menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.operate_delete)).setOnMenuItemClickListener(menuItemListener);
                }
            }
        }

    };

    MenuItem.OnMenuItemClickListener menuItemListener = new MenuItem.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Item 0 copies the selected comment's text to the clipboard, and item 1 sends a
            // delete request. Returning true marks the click as handled.
            switch (item.getItemId()) {
                case 0: {
                    ClipboardManager manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    manager.setText(selectedComment.getComment());
                }
                    break;
                case 1: {
                    // The delete result arrives in onString or onCommentDeleteFailed through the shared
                    // requestId.
                    requestId = SocialTaskManager.deleteCommentRequest(targetId, targetType,
                            selectedComment.getCommentId());
                }
                    break;
                default:
                    break;
            }
            return true;
        }

    };

    /**
     * The reply button sends the untrimmed box text. A guest's first comment goes through the
     * login dialog once. Later guest comments and all signed-in comments are posted at once with
     * type 0, and the controls stay disabled until the result arrives.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.reply: {
                String content = this.replyEdit.getEditableText().toString();
                if (!TextUtils.isEmpty(content)) {
                    pendingReplyText = content;
                    if (ServiceFacade.getInstance().isGuest()) {
                        if (AppPrefs.isFirstComment()) {
                            AppPrefs.setFirstComment(false);
                            sendReply(content);
                        } else {
                            this.requestId = SocialTaskManager.postCommentOrReplyRequest(targetId, 0,
                                    content, this.replyToId, null);
                            // Disables the edit box and the button until onCommentPrompt or
                            // onCommentPostFailed re-enables them.
                            setSendingState(false);
                            hideReplyPanel();
                        }
                    } else {
                        this.requestId = SocialTaskManager.postCommentOrReplyRequest(targetId, 0, content,
                                this.replyToId, null);
                        setSendingState(false);
                        hideReplyPanel();
                    }
                }
            }
                break;
            // The back view closes the panel and the screen; onDestroy then saves any draft.
            case R.id.reply_back: {
                hideReplyPanel();
                finish();
            }
                break;
            default:
                break;
        }
    }

    public void sendReply(String content) {
        promptLogin(content, false);
    }

    /**
     * Shows a login dialog with a checkbox. The positive button opens the login screen. The
     * negative button posts the content as a guest only when the dialog came from the send button,
     * that is when clickItem is false.
     */
    public void promptLogin(final String content, final boolean clickItem) {
        MessageDialog.showWithCheckBox(this, -1, R.string.main_shortcut_title,
                clickItem ? R.string.login_reply_message
                        : R.string.login_dialog_message, R.string.login_at_once,
                R.string.login_at_later, true, new MessageDialogListener() {

                    @Override
                    public void onResult(int id, int subId, boolean checked) {
                        if (id == DialogInterface.BUTTON_POSITIVE) {
                            LoginCollectionActivity.start(SocialCommentActivity.this, 5);
                        } else if (id == DialogInterface.BUTTON_NEGATIVE && !clickItem) {
                            requestId = SocialTaskManager.postCommentOrReplyRequest(targetId, 0, content,
                                    replyToId, null);
                            hideReplyPanel();
                        }
                    }
                });
    }

    /**
     * Keeps the box text as a draft when the box is enabled and non-empty, as
     * "targetId_#&replyToId_#&text" with an empty middle part when there is no reply target. A
     * disabled box means a post is being sent, so any stored draft is cleared instead. The reply
     * state is reset afterwards in every case.
     */
    private void saveDraft() {
        if (!this.replyEdit.isEnabled()) {
            AppPrefs.setCommentFailSave(null);
        } else {
            Editable editable = replyEdit.getEditableText();
            if (editable != null) {
                String content = editable.toString();
                if (!TextUtils.isEmpty(content)) {
                    if (null != targetId) {
                        String fail = targetId + "_#&_#&" + content;
                        if (null != replyToId) {
                            fail = targetId + "_#&" + replyToId + "_#&" + content;
                        }
                        AppPrefs.setCommentFailSave(fail);
                    }
                } else {
                    AppPrefs.setCommentFailSave(null);
                }
            }
        }
        replyToId = null;
        this.replyEdit.setText(null);
        replying = false;
    }

    /**
     * With sent true, the send label returns and the box and button are enabled. With false, the
     * sending label shows and both are disabled so the text cannot be sent twice.
     */
    private void setSendingState(boolean sent) {
        if (sent) {
            this.replyButton.setText(R.string.send_message);
        } else {
            this.replyButton.setText(R.string.sending_message);
        }
        this.replyEdit.setEnabled(sent);
        this.replyButton.setEnabled(sent);
    }

}
