/*
 * Declares one no-argument, no-result callback per share target, 23 in all. An implementation has
 * to hold what it shares itself, since nothing is passed in.
 */
package com.netease.pris.activity.view;

/**
 * The targets of the share panel: each is called when the user picks it.
 */
public interface ShareMenuListener {
    void copyShareLink();
    void shareByEmail();
    void shareBySms();
    void shareToAlipay();
    void shareToEvernote();
    void shareToFriendFeed();
    void shareToFriendMessage();
    void shareToMicroBlogType1();
    void shareToMicroBlogType2();
    void shareToMicroBlogType3();
    void shareToMicroBlogType4();
    void shareToMicroBlogType5();
    void shareToMicroBlogType6();
    void shareToMicroBlogType7();
    void shareToQq();
    void shareToQzone();
    void shareToWeb();
    void shareToWeixin();
    void shareToWeixinTimeline();
    void shareToYixin();
    void shareToYixinFavorite();
    void shareToYixinTimeline();
    void showMoreShareTargets();
}
