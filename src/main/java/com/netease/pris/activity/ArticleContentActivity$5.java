/*
 * Receives results for the activity's network requests and acts only on ids still held in
 * mRequestIds. Removing an id both claims the result and keeps a second delivery for it from being
 * handled. Feed and atom results update mNextUrl, counts store the reply count, and details store
 * the member flag. Each successful result then posts a reload task to mHandler, so the cursor
 * reload runs on the handler's thread. Every error path clears mLoading and shows a bottom toast
 * saying loading failed.
 */
package com.netease.pris.activity;

import android.text.TextUtils;
import android.widget.Toast;

import com.netease.Log.Logger;
import com.netease.b.subscribe.ToastUtils;
import com.netease.juvpris.R;
import com.netease.pris.atom.LinkType;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.provider.WeiboAccount;
import com.netease.pris.ResultHandler;
import com.netease.pris.stat.ActionTracker;

class ArticleContentActivity$5 extends ResultHandler {
    final ArticleContentActivity this$0;

    ArticleContentActivity$5(ArticleContentActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void notifyFinished(int request) {
        // Removing the id marks the request done, and nothing else depends on whether the id was
        // held.
        if (!this.this$0.mRequestIds.remove(Integer.valueOf(request))) {
        }
    }

    @Override
    public void notifyFeedPage(int request, FeedResponse feedResponse, boolean result) {
        // The id is removed before result is checked, so a failed result still uses up the request
        // without triggering a reload.
        if (this.this$0.mRequestIds.remove(Integer.valueOf(request)) && result) {
            if (!(feedResponse == null || feedResponse.feed == null)) {
                String nextUrl = feedResponse.feed.getLinkHref(LinkType.EPageNext);
                // No next link means the last page was reached, so paging stops.
                if (TextUtils.isEmpty(nextUrl)) {
                    this.this$0.mNextUrl = null;
                } else {
                    // A next link equal to the current one would ask for the same page again, so
                    // it is treated as the end. Example: with mNextUrl "p2", a reply linking "p2"
                    // sets null, and a reply linking "p3" sets "p3".
                    if (!nextUrl.equals(this.this$0.mNextUrl)) {
                        this.this$0.mNextUrl = nextUrl;
                    } else {
                        Logger.log("ArticleContentView", "mNextUrl = null");
                        this.this$0.mNextUrl = null;
                    }
                }
            }
            // The reload is scheduled even when the response carried no feed. A null mHandler
            // means no reload is scheduled.
            if (this.this$0.mHandler != null) {
                this.this$0.mHandler.post(new ArticleContentActivity$5$1(this));
            }
        }
    }

    @Override
    public void notifyFeedPageError(int request, int code, String errMsg, boolean result) {
        if (this.this$0.mRequestIds.remove(Integer.valueOf(request))) {
            // Clears the loading flag so the activity no longer treats a load as in progress.
            this.this$0.mLoading = false;
            ToastUtils.showBottomToast(this.this$0.mContext, R.string.loading_data_fail, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void notifyAtomResult(int request, FeedResponse feedResponse, boolean result) {
        // Same paging rule as notifyFeedPage.
        if (this.this$0.mRequestIds.remove(Integer.valueOf(request)) && result) {
            if (!(feedResponse == null || feedResponse.feed == null)) {
                String nextUrl = feedResponse.feed.getLinkHref(LinkType.EPageNext);
                if (TextUtils.isEmpty(nextUrl)) {
                    this.this$0.mNextUrl = null;
                } else {
                    if (!nextUrl.equals(this.this$0.mNextUrl)) {
                        this.this$0.mNextUrl = nextUrl;
                    } else {
                        Logger.log("ArticleContentView", "mNextUrl = null");
                        this.this$0.mNextUrl = null;
                    }
                }
            }
            if (this.this$0.mHandler != null) {
                this.this$0.mHandler.post(new ArticleContentActivity$5$2(this));
            }
        }
    }

    @Override
    public void notifyAtomResultError(int request, int code, String errMsg, boolean result) {
        if (this.this$0.mRequestIds.remove(Integer.valueOf(request))) {
            this.this$0.mLoading = false;
            ToastUtils.showBottomToast(this.this$0.mContext, R.string.loading_data_fail, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void notifyCounts(int request, int likeCount, int replyCount, int shareCount, int postCount, boolean result) {
        if (this.this$0.mRequestIds.remove(Integer.valueOf(request))) {
            // The reply count is stored even when result is false; only the reload depends on
            // result.
            this.this$0.mReplyCount = replyCount;
            if (result && this.this$0.mHandler != null) {
                this.this$0.mHandler.post(new ArticleContentActivity$5$3(this));
            }
        }
    }

    @Override
    public void notifyCountsFailed(int request, boolean result) {
        if (this.this$0.mRequestIds.remove(Integer.valueOf(request))) {
            this.this$0.mLoading = false;
            ToastUtils.showBottomToast(this.this$0.mContext, R.string.loading_data_fail, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void notifyLoginState(int request, boolean result) {
        if (this.this$0.mRequestIds.remove(Integer.valueOf(request))) {
            // A true result selects the error message. A false one selects the success message and
            // also logs a share result for the article.
            if (result) {
                ToastUtils.showToast(this.this$0.mContext, R.string.article_fovarite_ydnote_error_toast);
            } else {
                ToastUtils.showToast(this.this$0.mContext, R.string.article_fovarite_ydnote_ok_toast);
                ActionTracker.logShareResult(this.this$0.mArticle.getId(), WeiboAccount.getSourceName(-1), 2, "Article");
            }
        }
    }

    @Override
    public void notifyDetailed(int request, int state, boolean result, boolean isMember, int delayHours, Object detailedObj) {
        if (this.this$0.mRequestIds.remove(Integer.valueOf(request))) {
            // Membership is recorded before the result check, in the same way as the reply count
            // above.
            this.this$0.mIsMember = isMember;
            if (result && this.this$0.mHandler != null) {
                this.this$0.mHandler.post(new ArticleContentActivity$5$4(this));
            }
        }
    }

    @Override
    public void notifyDetailedError(int request, int code, String errMsg, boolean result, Object detailedObject) {
        // Detail errors take the same failure path as feed, atom and count errors.
        if (this.this$0.mRequestIds.remove(Integer.valueOf(request))) {
            this.this$0.mLoading = false;
            ToastUtils.showBottomToast(this.this$0.mContext, R.string.loading_data_fail, Toast.LENGTH_SHORT);
        }
    }
}
