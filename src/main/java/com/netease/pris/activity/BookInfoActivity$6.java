/*
 * Receives social-service results for the book info activity and applies them to that activity's
 * views, book and comment adapter. Most callbacks first remove the task id from the activity's
 * taskIds set and act only when that removal succeeds, so each result is handled once and only for
 * a request the activity issued. onUserInfo and onString skip that check, and onCommentPrompt also
 * takes unmatched results for the shown book. Comment changes keep the adapter list and the book's
 * access-times count in step.
 */
package com.netease.pris.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.netease.b.subscribe.DialogHelper;
import com.netease.b.subscribe.ToastUtils;
import com.netease.juvpris.R;
import com.netease.library.service.model.CommentInfo;
import com.netease.library.ui.store.comment.UserCommentAdapter;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.app.PrisApp;
import com.netease.pris.imageview.BookShelfHelper;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.data.AppBookBrief;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.pris.social.data.AppUserCommentInfo;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.stat.EventTracker;
import com.netease.settings.AppPrefs;

import java.util.List;

class BookInfoActivity$6 extends SocialResponseHandler {
    final /* synthetic */ BookInfoActivity activity;

    BookInfoActivity$6(BookInfoActivity bookInfoActivity) {
        this.activity = bookInfoActivity;
    }

    @Override // com.netease.pris.social.SocialResponseHandler
    public void onUserInfo(int taskid, AppUserInfo info) {
        // Runs for any user-info result, not only this activity's tasks; a timed task is queued
        // only when a book exists and isBookBaoYue holds.
        if (this.activity.book != null && this.activity.book.isBookBaoYue()) {
            PrisTaskManager.getInstance().queueTimedTask(this.activity.book.getBookBaoYueId(), false, false, 0);
        }
    }

    @Override // com.netease.pris.social.SocialResponseHandler
    public void onBookBrief(int taskid, AppBookBrief brief) {
        if (this.activity.taskIds.remove(Integer.valueOf(taskid)) && brief != null) {
            // On success the next step depends on the book: uploaded books get request 302,
            // subscribed books start downloading, and any other book is subscribed first. On
            // failure the server message is shown.
            if (brief.isSuccess()) {
                if (this.activity.book.isBookUpload()) {
                    this.activity.requestData(302, this.activity.book, null, null);
                } else if (this.activity.book.isSubscribed()) {
                    this.activity.startDownload();
                } else {
                    this.activity.subscribeBook();
                }
            } else {
                ToastUtils.showToast(this.activity.context, brief.getMessage());
            }
        }
    }

    @Override // com.netease.pris.social.SocialResponseHandler
    public void onBuyBooksFailed(int taskId, int errCode, String errMsg) {
        if (this.activity.taskIds.remove(Integer.valueOf(taskId))) {
            // Swaps the loading container back for the price and operation rows before reporting
            // the error.
            this.activity.loadingContainer.setVisibility(View.GONE);
            this.activity.buyPriceView.setVisibility(View.VISIBLE);
            this.activity.operateLine.setVisibility(View.VISIBLE);
            // Code 1100 opens shelf dialog 23 with the activity's dialog listener, 1101 opens
            // dialog 22 with no listener, and any other code shows the server message.
            switch (errCode) {
                case 1100:
                    BookShelfHelper.showShelfDialog(this.activity.context, 23, this.activity.dialogListener);
                    break;
                case 1101:
                    BookShelfHelper.showShelfDialog(this.activity.context, 22, null);
                    break;
                default:
                    ToastUtils.showToast(this.activity.context, errMsg);
                    break;
            }
        }
    }

    @Override // com.netease.pris.social.SocialResponseHandler
    public void onCommentPrompt(int taskId, AppUserCommentInfo info, AppPromptInfo prompt, boolean sync) {
        // For this activity's own task, a prompt replaces the success toast, and the toast text
        // depends on sync. A result from another task goes on only if it is for the shown book's
        // id and has empty extra text.
        if (this.activity.taskIds.remove(Integer.valueOf(taskId))) {
            if (prompt != null) {
                ToastUtils.showPromptToast(PrisApp.getInstance(), prompt);
            } else {
                EventTracker.trackBdBookSendComment();
                if (sync) {
                    ToastUtils.showBottomToast(this.activity.context, R.string.article_reply_ok_toast, Toast.LENGTH_SHORT);
                } else {
                    ToastUtils.showBottomToast(this.activity.context, R.string.article_comment_ok_toast, Toast.LENGTH_SHORT);
                }
            }
        } else if (this.activity.book == null || this.activity.book.getId() == null || !this.activity.book.getId().equals(info.getSourceId()) || !TextUtils.isEmpty(info.getExtraText())) {
            return;
        }
        AppPrefs.setCommentFailSave(null);
        if (info != null && this.activity.commentAdapter != null) {
            CommentInfo commentInfo = new CommentInfo(info);
            // Non-empty extra info holds the id of another comment; the new one gets mode 3 and
            // takes style 1 when that comment is found with style 1.
            if (!TextUtils.isEmpty(commentInfo.getExtraInfo())) {
                commentInfo.setMode(3);
                CommentInfo parent = this.activity.commentAdapter.getCommentById(commentInfo.getExtraInfo());
                if (parent != null && parent.getStyle() == 1) {
                    commentInfo.setStyle(1);
                }
            }
            int insertIndex = this.activity.commentAdapter.getNextTopLevelPosition(commentInfo.getExtraInfo());
            int subStartIndex = this.activity.commentAdapter.getLeadingItemCount();
            // For a positive index the item just above the slot is read before inserting. If it
            // has value 2, a blank mode-5 item is added at the same index, pushing the comment
            // down: with insertIndex 4 the blank ends at 4 and the comment at 5.
            if (insertIndex > 0) {
                CommentInfo nextComment = this.activity.commentAdapter.getLayoutResId(insertIndex - 1);
                this.activity.commentAdapter.addItem(insertIndex, commentInfo);
                if (nextComment.getValue() == 2) {
                    CommentInfo blank = new CommentInfo("");
                    blank.setStyle(commentInfo.getStyle());
                    blank.setMode(5);
                    this.activity.commentAdapter.addItem(insertIndex, blank);
                }
            }
            // Only the two index-0 placements raise the book's access-times count; with no leading
            // items the comment goes to the very top.
            if (insertIndex == 0 && commentInfo.getValue() == 2 && subStartIndex == 0) {
                this.activity.commentAdapter.addItem(insertIndex, commentInfo);
                BookInfoActivity bookInfoActivity = this.activity;
                bookInfoActivity.book.setAccessTimes(bookInfoActivity.book.getAccessTimes() + 1);
            }
            // With leading items the comment goes right after them, preceded by a CommentInfo(0L)
            // item unless the last leading item has value 1: for subStartIndex 2 the blank lands
            // at 2 and the comment at 3.
            if (insertIndex == 0 && commentInfo.getValue() == 2 && subStartIndex > 0) {
                if (this.activity.commentAdapter.getLayoutResId(subStartIndex - 1).getValue() == 1) {
                    this.activity.commentAdapter.addItem(subStartIndex, commentInfo);
                } else {
                    CommentInfo blank2 = new CommentInfo(0L);
                    this.activity.commentAdapter.addItem(subStartIndex, blank2);
                    this.activity.commentAdapter.addItem(subStartIndex + 1, commentInfo);
                }
                BookInfoActivity bookInfoActivity2 = this.activity;
                bookInfoActivity2.book.setAccessTimes(bookInfoActivity2.book.getAccessTimes() + 1);
            }
            // Shown whenever info and the adapter are present, even if no placement above matched.
            this.activity.writeCommentView.setVisibility(View.VISIBLE);
        }
    }

    @Override // com.netease.pris.social.SocialResponseHandler
    public void onCommentPostFailed(int taskId, int errCode, String errMsg, boolean flagged) {
        if (this.activity.taskIds.remove(Integer.valueOf(taskId))) {
            DialogHelper.showErrorWithMessage(this.activity.context, errCode, errMsg);
        }
    }

    @Override // com.netease.pris.social.SocialResponseHandler
    public void onString(int taskId, String commentId) {
        // The id is dropped without checking the result, so any delete result for a comment the
        // adapter holds updates the list.
        this.activity.taskIds.remove(Integer.valueOf(taskId));
        if (this.activity.commentAdapter != null) {
            CommentInfo comment = this.activity.commentAdapter.getCommentById(commentId);
            if (comment != null) {
                // A value-3 entry is removed alone, or together with a value-5 item just above it;
                // other entries take their sub comments with them.
                if (comment.getValue() == 3) {
                    int index = this.activity.commentAdapter.getPositionById(commentId);
                    if (index <= 0 || index + 1 >= this.activity.commentAdapter.getItemCount()) {
                        if (index + 1 == this.activity.commentAdapter.getItemCount()) {
                            CommentInfo previous = this.activity.commentAdapter.getLayoutResId(index - 1);
                            CommentInfo next = this.activity.commentAdapter.getLayoutResId(index + 1);
                            // Two removals at index - 1 drop the value-5 item and then the
                            // comment, which has shifted into that slot: for index 6,
                            // removeItem(5) twice clears positions 5 and 6.
                            if (previous.getValue() == 5) {
                                this.activity.commentAdapter.removeItem(index - 1);
                                this.activity.commentAdapter.removeItem(index - 1);
                            } else {
                                this.activity.commentAdapter.removeItem(index);
                            }
                        } else {
                            this.activity.commentAdapter.removeItem(index);
                        }
                    } else {
                        CommentInfo previous2 = this.activity.commentAdapter.getLayoutResId(index - 1);
                        CommentInfo next2 = this.activity.commentAdapter.getLayoutResId(index + 1);
                        // Here the value-5 item above is removed as well only when the next item
                        // does not have value 3.
                        if (previous2.getValue() == 5 && next2.getValue() != 3) {
                            this.activity.commentAdapter.removeItem(index - 1);
                            this.activity.commentAdapter.removeItem(index - 1);
                        } else {
                            this.activity.commentAdapter.removeItem(index);
                        }
                    }
                } else {
                    int removedCount = 0;
                    // Each position is looked up afresh because every removal shifts later items;
                    // ids no longer in the adapter (-1) are skipped and not counted.
                    for (CommentInfo subComment : this.activity.commentAdapter.getSubComments(commentId)) {
                        int index2 = this.activity.commentAdapter.getPositionById(subComment.getCommentId());
                        if (index2 != -1) {
                            this.activity.commentAdapter.removeItem(index2);
                            removedCount++;
                        }
                    }
                    List<CommentInfo> comments = this.activity.commentAdapter.getData();
                    // If exactly one item follows the leading ones and it has value 1, it is
                    // removed too.
                    if (this.activity.commentAdapter.getLeadingItemCount() > 0) {
                        int size = comments.size();
                        BookInfoActivity bookInfoActivity = this.activity;
                        if (size == bookInfoActivity.commentAdapter.getLeadingItemCount() + 1 && comments.get(comments.size() - 1).getValue() == 1) {
                            BookInfoActivity bookInfoActivity2 = this.activity;
                            bookInfoActivity2.commentAdapter.removeItem(comments.size() - 1);
                        }
                    }
                    // The count drops by the number removed and is floored at zero, which also
                    // hides the write-comment view: 3 minus 5 gives -2, stored as 0.
                    int newCount = this.activity.book.getAccessTimes() - removedCount;
                    if (newCount <= 0) {
                        this.activity.writeCommentView.setVisibility(View.GONE);
                        newCount = 0;
                    }
                    this.activity.book.setAccessTimes(newCount);
                    this.activity.fillComments(comments);
                }
            }
        }
    }

    @Override // com.netease.pris.social.SocialResponseHandler
    public void onCommentDeleteFailed(int taskId, int errCode, String errMsg) {
        if (this.activity.taskIds.remove(Integer.valueOf(taskId))) {
            ToastUtils.showToast(this.activity.context, R.string.operate_delete_fail);
        }
    }
}
