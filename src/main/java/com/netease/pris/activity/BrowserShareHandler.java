/*
 * Handles each share-menu choice for BrowserActivity by sending the page's title, url, content,
 * description and image URL to one channel and recording the channel code in activity.sourceType.
 * The Alipay, Weixin and Yixin actions start a thread running a load runnable, which downloads
 * imageUrl and posts a UI runnable that makes the share call and sets sourceType and shareId; the
 * other actions share directly. Many actions log through ActionTracker under trackingId when it is
 * non-empty, and many end by calling activity.notifyShareCompleted(callbackUrl).
 */
package com.netease.pris.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.pris.activity.view.ShareMenuListener;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.atom.BlogSource;
import com.netease.pris.provider.WeiboAccount;
import com.netease.pris.qqshare.QQShare;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.ydnote.ShareIntentHelper;
import com.netease.pris.ydnote.YoudaoNoteHelper;
import com.netease.pris.ydnote.YoudaoNoteShareHelper;

class BrowserShareHandler implements ShareMenuListener {
    /**
     * State shared with the activity: the constructor writes shareUrl, shareToken and topicId, and
     * the actions and UI runnables write sourceType, shareId, requestId and requestIds.
     */
    final BrowserActivity activity;

    String title;
    String url;
    /**
     * shareBySms rewrites this field.
     */
    String content;
    String description;
    /**
     * When this is empty or null, the trackingId log entries are skipped; the more-targets,
     * Evernote and email actions log only under title.
     */
    String trackingId;
    /**
     * The load runnables read this on their own threads; null skips the download.
     */
    String imageUrl;
    /**
     * Passed to every notifyShareCompleted call and also stored as activity.shareToken.
     */
    String callbackUrl;

    public BrowserShareHandler(BrowserActivity a,final String title, final String url, 
            final String content, final String des,final String id, final String imageUrl,final String callbackUrl) {
        activity = a;
        this.title = title;
        this.url = url;
        this.content = content;
        this.description = des;
        this.trackingId = id;
        this.imageUrl = imageUrl;
        this.callbackUrl = callbackUrl;
        
        // Note the mapping: title goes to shareUrl, callbackUrl to shareToken and the tracking id
        // to topicId.
        activity.shareUrl = title;
        activity.shareToken = callbackUrl;
        activity.topicId = id;
    }

    /**
     * Empty body: picking this item has no effect.
     */
    @Override
    public void copyShareLink() {

    }

    @Override
    public void shareToAlipay() {
        // Only starts the download; the posted UI runnable sets sourceType and shareId later, and
        // this method never calls notifyShareCompleted.
        new Thread(new AlipayShareImageLoadRunnable(this)).start();
        if (!TextUtils.isEmpty(trackingId))
            ActionTracker.logShare(trackingId,
                    WeiboAccount.getSourceName(32),
                    1,
                    6,
                    "Activity");
    }
    
    @Override
    public void shareToMicroBlogType4() {
        activity.sourceType = 4;
        // Opens the forward screen without a request code and then reports completion at once, not
        // after that screen closes.
        PRISForwardActivity.startCommentForwardWithUid(activity,
                4, url, content, imageUrl, description,
                title, "Activity");
        if (!TextUtils.isEmpty(trackingId))
            ActionTracker.logShare(trackingId,
                    WeiboAccount.getSourceName(4),
                    1,
                    6,
                    "Activity");
        activity.notifyShareCompleted(callbackUrl);
    }

    @Override
    public void shareToWeixin() {
        // Same deferred pattern as shareToAlipay. This method does not call notifyShareCompleted.
        new Thread(new WeixinShareImageLoadRunnable(this)).start();
        // Source 15 here matches the sourceType set by WeixinShareImageUiRunnable.
        if (!TextUtils.isEmpty(trackingId))
            ActionTracker.logShare(trackingId,
                    WeiboAccount.getSourceName(15),
                    1,
                    6,
                    "Activity");
    }

    @Override
    public void shareToWeixinTimeline() {
        // Only the last flag in WeixinTimelineShareImageUiRunnable separates this from
        // shareToWeixin.
        new Thread(new WeixinTimelineShareImageLoadRunnable(this)).start();
        // Source 16 matches the sourceType that WeixinTimelineShareImageUiRunnable sets.
        if (!TextUtils.isEmpty(trackingId))
            ActionTracker.logShare(trackingId,
                    WeiboAccount.getSourceName(16),
                    1,
                    6,
                    "Activity");
    }

    @Override
    public void shareToFriendFeed() {
    }

    @Override
    public void shareToMicroBlogType6() {
        // Types 5, 6 and 7 follow the type 4 path but write no ActionTracker entry.
        activity.sourceType = 6;
        PRISForwardActivity.startCommentForwardWithUid(activity,
                6, url, content, imageUrl, description,
                title, "Activity");
        activity.notifyShareCompleted(callbackUrl);
    }

    @Override
    public void shareToMicroBlogType7() {
        activity.sourceType = 7;
        PRISForwardActivity.startCommentForwardWithUid(activity,
                7, url, content, imageUrl, description,
                title, "Activity");
        activity.notifyShareCompleted(callbackUrl);
    }

    @Override
    public void shareBySms() {
        Uri uri = Uri.parse("smsto:");
        if (!TextUtils.isEmpty(description)) {
            // Changes the field, not a copy: content "A" and description "B" become "A B", and a
            // second SMS share turns it into "A B B", which later shares through other channels
            // also send.
            content = content + " " + description;
        }
        activity.sourceType = 17;
        // When content is empty, no SMS screen opens, yet sourceType stays 17 and
        // notifyShareCompleted still runs.
        if (!TextUtils.isEmpty(content)) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra("sms_body", content);
            activity.startActivity(intent);
            // Logged under title with code 5; the trackingId entry below uses code 6, so one share
            // can write two entries.
            ActionTracker.logShare(title,
                    WeiboAccount.getSourceName(17),
                    1,
                    5,
                    "Activity");
        }

        if (!TextUtils.isEmpty(trackingId)) {
			ActionTracker.logShare(trackingId,
					WeiboAccount.getSourceName(17),
					1,
					6,
					"Activity");
		}
        activity.notifyShareCompleted(callbackUrl);
    }

    @Override
    public void shareToFriendMessage() {
    }


    @Override
    public void shareToQq() {
        activity.sourceType = 14;
        // The result arrives through activity.qqCallback. The boolean chooses between this call
        // and shareToQzone.
        QQShare.shareLinkWithCallback(activity, description, imageUrl, url,
                content, false, activity.qqCallback);
        if (!TextUtils.isEmpty(trackingId)) {
            // Logged under source name 19, while sourceType is 14.
            ActionTracker.logShare(trackingId,
                    WeiboAccount.getSourceName(19),
                    1,
                    6,
                    "Activity");
        }
    }

    @Override
    public void shareToQzone() {
        activity.sourceType = 8;
        // true selects the Qzone form of the same QQShare call; the result also comes back through
        // activity.qqCallback.
        QQShare.shareLinkWithCallback(activity, description, imageUrl, url,
                content, true, activity.qqCallback);
        if (!TextUtils.isEmpty(trackingId)) {
            ActionTracker.logShare(trackingId,
                    WeiboAccount.getSourceName(8),
                    1,
                    6,
                    "Activity");
        }

    }

    @Override
    public void shareToMicroBlogType2() {
        activity.sourceType = 2;
        // Started for a result with request code 102 and given trackingId; this method does not
        // call notifyShareCompleted.
        PRISForwardActivity.startCommentForwardForResult(activity,
                102, 2, url,
                content, imageUrl, description, title, trackingId,
                "Activity");
        if (!TextUtils.isEmpty(trackingId)) {
            ActionTracker.logShare(trackingId,
                    WeiboAccount.getSourceName(2),
                    1,
                    6,
                    "Activity");
        }
    }

    @Override
    public void shareToMicroBlogType1() {
        activity.sourceType = 1;
        // Same sequence as type 4: forward screen, trackingId log, then an immediate completion
        // notice.
        PRISForwardActivity.startCommentForwardWithUid(activity,
                1, url, content, imageUrl, description,
                title, "Activity");
        if (!TextUtils.isEmpty(trackingId)) {
            ActionTracker.logShare(trackingId,
                    WeiboAccount.getSourceName(1),
                    1,
                    6,
                    "Activity");
        }
        activity.notifyShareCompleted(callbackUrl);
    }

    @Override
    public void shareToMicroBlogType5() {
        activity.sourceType = 5;
        PRISForwardActivity.startCommentForwardWithUid(activity,
                5, url, content, imageUrl, description,
                title, "Activity");
        activity.notifyShareCompleted(callbackUrl);
    }

    @Override
    public void shareToMicroBlogType3() {
        activity.sourceType = 3;
        // Same request code 102 as shareToMicroBlogType2; only the channel code 3 differs.
        PRISForwardActivity.startCommentForwardForResult(activity,
                102, 3, url,
                content, imageUrl, description, title, trackingId,
                "Activity");
        if (!TextUtils.isEmpty(trackingId)) {
            ActionTracker.logShare(trackingId,
                    WeiboAccount.getSourceName(3),
                    1,
                    6,
                    "Activity");
        }
    }

    @Override
    public void showMoreShareTargets() {
        // The share goes through YoudaoNoteHelper.share; sourceType 24 is set after that call
        // returns.
        YoudaoNoteHelper.share(activity, url, content, imageUrl, description);
        activity.sourceType = 24;
        activity.notifyShareCompleted(callbackUrl);

        // Logged under title with code 5 and no emptiness check, whatever trackingId holds.
        ActionTracker.logShare(title,
                WeiboAccount.getSourceName(24),
                1,
                5,
                "Activity");
    }

    @Override
    public void shareToEvernote() {
        // Receives url, content and imageUrl but not description.
        ShareIntentHelper.shareToEvernote(activity, url, content, imageUrl);
        activity.sourceType = 20;
        activity.notifyShareCompleted(callbackUrl);

        ActionTracker.logShare(title,
                WeiboAccount.getSourceName(20),
                1,
                5,
                "Activity");
    }

    @Override
    public void shareToWeb() {
        // -1 serves both as sourceType and as the source name code for the log entry below.
        activity.sourceType = -1;
        // The detailed task is queued only when bindAccount returns false; its id goes to
        // requestId and is appended to requestIds.
        if (!PRISActivityWBSetting.bindAccount(activity,
                BlogSource.YoudaoNote)) {
            activity.requestId = PrisTaskManager.getInstance().queueDetailedTask(url, content, imageUrl,
                    title, description, "Activity");
            activity.requestIds.add(activity.requestId);
        }
        if (!TextUtils.isEmpty(trackingId)) {
            ActionTracker.logShare(trackingId,
                    WeiboAccount.getSourceName(-1),
                    1,
                    6,
                    "Activity");
        }
        // Runs whether or not a task was queued.
        activity.notifyShareCompleted(callbackUrl);

    }

    @Override
    public void shareByEmail() {
        // Handled by YoudaoNoteShareHelper.share with sourceType 21, then logged under title with
        // code 5.
        YoudaoNoteShareHelper.share(activity, url, content, imageUrl, description);
        activity.sourceType = 21;
        activity.notifyShareCompleted(callbackUrl);

        ActionTracker.logShare(title,
                WeiboAccount.getSourceName(21),
                1,
                5,
                "Activity");
    }

    @Override
    public void shareToYixin() {
        // The Yixin, YixinTimeline and YixinFavorite runnables serve the three channel variants.
        // Their UI steps set sourceType to 27, 28 and 29.
        new Thread(new YixinShareImageLoadRunnable(this)).start();
        if (!TextUtils.isEmpty(trackingId))
            ActionTracker.logShare(trackingId,
                    WeiboAccount.getSourceName(27),
                    1,
                    6,
                    "Activity");
    }

    @Override
    public void shareToYixinTimeline() {
        new Thread(new YixinTimelineShareImageLoadRunnable(this)).start();
        if (!TextUtils.isEmpty(trackingId))
            ActionTracker.logShare(trackingId,
                    WeiboAccount.getSourceName(28),
                    1,
                    6,
                    "Activity");
    }

    @Override
    public void shareToYixinFavorite() {
        new Thread(new YixinFavoriteShareImageLoadRunnable(this)).start();
        if (!TextUtils.isEmpty(trackingId))
            ActionTracker.logShare(trackingId,
                    WeiboAccount.getSourceName(29),
                    1,
                    6,
                    "Activity");
    }
}
