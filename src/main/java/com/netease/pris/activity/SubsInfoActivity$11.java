/*
 * Routes each share-panel item to a channel for the current subscribe. Items 1 to 7 go through the
 * activity's shareTo, which opens the forwarding screen. The app items call shareSubscribe with a
 * channel and scene and keep the returned transaction id in shareId, so the matching callback can
 * call reportShareSuccess. The two friend items record a stat and open social screens. Five items
 * have empty bodies and do nothing.
 */
package com.netease.pris.activity;

import com.netease.juvpris.R;
import com.netease.pris.activity.view.ShareMenuListener;
import com.netease.pris.image.ShareTextBuilder;
import com.netease.pris.protocol.ProtocolUrls;
import com.netease.pris.provider.WeiboAccount;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;
import com.netease.pris.ydnote.ShareHelper;
import com.netease.social.activity.GuysPickActivity;
import com.netease.social.activity.SocialShareActivity;

/**
 * Maps share panel items to channels. shareType is set before shareSubscribe, because both its
 * tracking and reportShareSuccess read it.
 */
class SubsInfoActivity$11 implements ShareMenuListener {
    final SubsInfoActivity activity;

    SubsInfoActivity$11(SubsInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void shareToWeb() {
    }

    @Override
    public void shareToMicroBlogType3() {
        // shareTo does its own tracking and stat reporting and leaves shareType and shareId
        // unchanged.
        activity.shareTo(3);
    }

    @Override
    public void shareToMicroBlogType2() {
        activity.shareTo(2);
    }

    @Override
    public void shareToMicroBlogType1() {
        activity.shareTo(1);
    }

    @Override
    public void shareToMicroBlogType4() {
        activity.shareTo(4);
    }

    @Override
    public void shareToMicroBlogType6() {
        activity.shareTo(6);
    }

    @Override
    public void shareToMicroBlogType7() {
        activity.shareTo(7);
    }

    @Override
    public void shareToMicroBlogType5() {
        activity.shareTo(5);
    }

    @Override
    public void shareToQzone() {
        // Channel 2 returns no id, so the return value is dropped and success arrives through the
        // activity's shareCallback, which reports without an id check. subscribe must be non-null
        // here because it is dereferenced without a guard.
        activity.shareType = 8;
        activity.shareSubscribe(true, activity.subscribe, 2, 0);
        ActionTracker.logShare(activity.subscribe.getId(),
                WeiboAccount.getSourceName(activity.shareType), 1, 0, activity.getPageName());
    }

    @Override
    public void shareToFriendFeed() {
        // Reports stat type 25 without changing shareType, then opens the social share screen for
        // the source; the next item does the same with 23 and the private pick screen.
        activity.reportShareStat(25);
        SocialShareActivity.startForText(activity.context, null, null, activity.subscribe, activity.getPageName());
    }

    @Override
    public void shareToFriendMessage() {
        activity.reportShareStat(23);
        GuysPickActivity.startPrivatePickArticle(activity.context, null, activity.subscribe, activity.getPageName());
    }

    @Override
    public void shareToEvernote() {
    }

    @Override
    public void copyShareLink() {
    }

    @Override
    public void shareByEmail() {
    }

    @Override
    public void shareToAlipay() {
        if (activity.subscribe != null) {
            activity.shareType = 32;
            // Keeping the returned id lets the activity's ShareResultListener match the
            // transaction; channel 4 goes to AlipayShareHelper.
            activity.shareId = activity.shareSubscribe(false, activity.subscribe, 4, 0);
            ActionTracker.logShare(activity.subscribe.getId(),
                    WeiboAccount.getSourceName(32), 1, 0, activity.getPageName());
        }
    }

    @Override
    public void shareToWeixin() {
        if (activity.subscribe != null) {
            activity.shareType = 15;
            // Channel 0 with isFriend false; the timeline item below differs only in isFriend true
            // and type 16.
            activity.shareId = activity.shareSubscribe(false, activity.subscribe, 0, 0);
            ActionTracker.logShare(activity.subscribe.getId(),
                    WeiboAccount.getSourceName(15), 1, 0, activity.getPageName());
        }
    }

    @Override
    public void shareToWeixinTimeline() {
        if (activity.subscribe != null) {
            activity.shareType = 16;
            activity.shareId = activity.shareSubscribe(true, activity.subscribe, 0, 0);
            ActionTracker.logShare(activity.subscribe.getId(),
                    WeiboAccount.getSourceName(16), 1, 0, activity.getPageName());
        }
    }

    @Override
    public void showMoreShareTargets() {
        if (activity.subscribe != null) {
            // Builds its own text from type 24 plus the subscribe URL and hands title and text to
            // ShareHelper.shareText. shareType and shareId are not set, so no success report
            // follows.
            String msg = ShareTextBuilder.build(activity.subscribe, 24)
                    + " "
                    + ProtocolUrls.buildSubscribeUrl(activity.subscribe);
            String title = activity.context.getString(R.string.article_share_all_title)
                    + activity.subscribe.getTitle();
            ShareHelper.shareText(activity.context, title, msg);
            if (activity.subscribe != null) {
                EventTracker.trackShareChannelClick(
                        WeiboAccount
                                .getSourceName(24),
                        activity.subscribe.getTitle());
            }
            EventTracker.trackBdBookForward(WeiboAccount
                    .getSourceName(24));
            ActionTracker.logShare(activity.subscribe.getId(),
                    WeiboAccount
                            .getSourceName(24),
                    1, 0, activity.getPageName());
        }
    }

    @Override
    public void shareToYixin() {
        if (activity.subscribe != null) {
            activity.shareType = 27;
            // The three channel 1 items differ only in appscene 0, 1 or 2, isFriend, and types 27,
            // 28 and 29.
            activity.shareId = activity.shareSubscribe(false, activity.subscribe, 1, 0);
            ActionTracker.logShare(activity.subscribe.getId(),
                    WeiboAccount.getSourceName(27), 1, 0, activity.getPageName());
        }
    }

    @Override
    public void shareToYixinTimeline() {
        if (activity.subscribe != null) {
            activity.shareType = 28;
            activity.shareId = activity.shareSubscribe(true, activity.subscribe,
                    1, 1);
            ActionTracker.logShare(activity.subscribe.getId(),
                    WeiboAccount.getSourceName(28), 1, 0, activity.getPageName());
        }
    }

    @Override
    public void shareBySms() {
    }

    @Override
    public void shareToYixinFavorite() {
        if (activity.subscribe != null) {
            activity.shareType = 29;
            activity.shareId = activity.shareSubscribe(false, activity.subscribe, 1, 2);
            ActionTracker.logShare(activity.subscribe.getId(),
                    WeiboAccount.getSourceName(29), 1, 0, activity.getPageName());
        }
    }

    @Override
    public void shareToQq() {
        // Same as shareToQzone but with isFriend false and type 14.
        activity.shareType = 14;
        activity.shareSubscribe(false, activity.subscribe, 2, 0);
        ActionTracker.logShare(activity.subscribe.getId(),
                WeiboAccount.getSourceName(activity.shareType), 1, 0, activity.getPageName());
    }
}
