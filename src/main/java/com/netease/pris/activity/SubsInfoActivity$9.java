/*
 * Handles social-service results for the comment list and for posting and deleting comments. Each
 * callback first removes its request id from pendingRequestIds and does nothing if the id was
 * absent, so repeats and requests from other screens are skipped. Page results decrement
 * pendingCount, clear loadingMore, mark comments as fetched and update nextPageUrl, which
 * loadNextPage uses. Post and delete results update the list and the comment count shown on both
 * tab radios.
 */
package com.netease.pris.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.netease.b.subscribe.DialogHelper;
import com.netease.b.subscribe.ToastUtils;
import com.netease.juvpris.R;
import com.netease.pris.app.PrisApp;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.pris.social.data.AppUserCommentInfo;
import com.netease.pris.stat.EventTracker;
import com.netease.settings.AppPrefs;

import java.util.List;

class SubsInfoActivity$9 extends SocialResponseHandler {
    final SubsInfoActivity activity;

    SubsInfoActivity$9(SubsInfoActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * 批量获取后，显示评论列表
     */
    @Override
    public void onComments(int reqId, boolean hasMore,
                           List<AppUserCommentInfo> list, String nextUrl) {
        if (activity.pendingRequestIds.remove(Integer.valueOf(reqId))) {
            activity.pendingCount--;
            if (activity.pendingCount <= 0) {
                activity.hideHeadProgress();
            }
            // commentsFetched makes later showCommentTab calls reuse the stored list instead of
            // fetching again; loadingMore false allows paging again.
            activity.commentsFetched = true;
            activity.loadingMore = false;
            activity.showComments(list, hasMore);
            // A URL equal to the current one is treated as the end, so nextPageUrl becomes null
            // and paging stops instead of fetching the same page again; an empty URL does the
            // same.
            if (!TextUtils.isEmpty(nextUrl)
                    && !nextUrl.equals(activity.nextPageUrl)) {
                activity.nextPageUrl = nextUrl;
            } else {
                activity.nextPageUrl = null;
            }
            if (activity.footerProgress != null) {
                activity.footerProgress.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCommentsLoadFailed(int reqId, boolean success, int error,
                          String message) {
        if (activity.pendingRequestIds.remove(Integer.valueOf(reqId))) {
            activity.pendingCount--;
            if (activity.pendingCount <= 0) {
                activity.hideHeadProgress();
            }
            // Even after a failure the comments count as fetched, so showCommentTab will not retry
            // on its own.
            activity.commentsFetched = true;
            activity.loadingMore = false;
            if (activity.footerProgress != null) {
                activity.footerProgress.setVisibility(View.GONE);
            }
            DialogHelper.showError(activity.context, error);
        }
    }

    @Override
    public void onCommentList(int reqId, List<AppUserCommentInfo> list,
                              int index, String nextUrl) {
        if (activity.pendingRequestIds.remove(Integer.valueOf(reqId))) {
            activity.pendingCount--;
            if (activity.pendingCount <= 0) {
                activity.hideHeadProgress();
            }
            activity.commentsFetched = true;
            activity.loadingMore = false;
            // commentOffset must be set before showComments, which passes it to the adapter when
            // it replaces the list.
            activity.commentOffset = index;
            activity.showComments(list, false);
            if (!TextUtils.isEmpty(nextUrl)
                    && !nextUrl.equals(activity.nextPageUrl)) {
                activity.nextPageUrl = nextUrl;
            } else {
                activity.nextPageUrl = null;
            }
            if (activity.footerProgress != null) {
                activity.footerProgress.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBestCommentsFailed(int reqId, int error, String message) {
        if (activity.pendingRequestIds.remove(Integer.valueOf(reqId))) {
            activity.pendingCount--;
            if (activity.pendingCount <= 0) {
                activity.hideHeadProgress();
            }
            activity.commentsFetched = true;
            activity.loadingMore = false;
            if (activity.footerProgress != null) {
                activity.footerProgress.setVisibility(View.GONE);
            }
            DialogHelper.showError(activity.context, error);
        }
    }

    @Override
    public void onCommentPrompt(int reqId, AppUserCommentInfo info,
                                AppPromptInfo promptInfo, boolean auth) {
        if (activity.pendingRequestIds.remove(Integer.valueOf(reqId))) {
            // A non-null promptInfo is shown instead of the success toast; auth picks the reply or
            // the comment wording.
            if (promptInfo != null) {
                ToastUtils.showPromptToast(PrisApp.getInstance(),
                        promptInfo);
            } else {
                EventTracker
                        .trackSdSourceSendComment();
                if (auth) {
                    ToastUtils.showBottomToast(activity.context,
                            R.string.article_reply_ok_toast, Toast.LENGTH_SHORT);
                } else {
                    ToastUtils.showBottomToast(activity.context,
                            R.string.article_comment_ok_toast, Toast.LENGTH_SHORT);
                }
            }
            // After any recorded post result, the input box and the saved failed draft are
            // cleared.
            activity.messageEditText.setText(null);
            AppPrefs.setCommentFailSave(null);
            if (info != null) {
                activity.commentAdapter.addComment(info);
                // A returned comment is added and the count is raised by one, e.g. 7 becomes 8 on
                // both tab labels.
                activity.subscribe.setAccessTimes(activity.subscribe.getAccessTimes() + 1);
                activity.commentRadio.setText(activity.getString(R.string.info_comments,
                        activity.subscribe.getAccessTimes()));
                activity.commentFloatRadio.setText(activity.getString(R.string.info_comments,
                        activity.subscribe.getAccessTimes()));
            }
        }
    }

    @Override
    public void onCommentPostFailed(int reqId, int error, String message,
                          boolean unauth) {
        if (activity.pendingRequestIds.remove(Integer.valueOf(reqId))) {
            DialogHelper.showErrorWithMessage(activity.context, error, message);
        }
    }

    /**
     * 删除回复成功，删除评论列表中对应的评论
     */
    @Override
    public void onString(int reqId, String commentId) {
        if (activity.pendingRequestIds.remove(Integer.valueOf(reqId))) {
            if (activity.commentAdapter != null) {
                activity.commentAdapter.removeComment(commentId);
                // The activity's snapshot and offset are re-read from the adapter, so a later
                // showCommentTab restores the list without the deleted comment.
                activity.comments = activity.commentAdapter.getComments();
                activity.commentOffset = activity.commentAdapter.getCommentOffset();
                activity.commentAdapter.notifyDataSetChanged();
            }
            int count = activity.subscribe.getAccessTimes() - 1;
            // The count never goes below zero: with 0 shown, 0 - 1 gives -1, which is clamped back
            // to 0.
            if (count <= 0) {
                count = 0;
            }
            activity.subscribe.setAccessTimes(count);
            activity.commentRadio.setText(activity.getString(R.string.info_comments,
                    activity.subscribe.getAccessTimes()));
            activity.commentFloatRadio.setText(activity.getString(R.string.info_comments,
                    activity.subscribe.getAccessTimes()));
        }
    }

    @Override
    public void onCommentDeleteFailed(int reqId, int error, String message) {
        if (activity.pendingRequestIds.remove(Integer.valueOf(reqId))) {
            ToastUtils.showToast(activity.context, R.string.operate_delete_fail);
        }
    }
}
