package com.netease.pris.activity;

import com.netease.pris.activity.view.ShareMenuListener;

/**
 * A share panel listener for screens that only forward to the micro-blogs: each of the seven
 * blog targets hands its type (1 to 7) to onForward, the other targets do nothing.
 */
public abstract class ForwardShareListener implements ShareMenuListener {

    public abstract void onForward(int type);

    public void shareToMicroBlogType1() { onForward(1); }
    public void shareToMicroBlogType2() { onForward(2); }
    public void shareToMicroBlogType3() { onForward(3); }
    public void shareToMicroBlogType4() { onForward(4); }
    public void shareToMicroBlogType5() { onForward(5); }
    public void shareToMicroBlogType6() { onForward(6); }
    public void shareToMicroBlogType7() { onForward(7); }

    public void copyShareLink() {}
    public void shareByEmail() {}
    public void shareBySms() {}
    public void shareToAlipay() {}
    public void shareToEvernote() {}
    public void shareToFriendFeed() {}
    public void shareToFriendMessage() {}
    public void shareToQq() {}
    public void shareToQzone() {}
    public void shareToWeb() {}
    public void shareToWeixin() {}
    public void shareToWeixinTimeline() {}
    public void shareToYixin() {}
    public void shareToYixinFavorite() {}
    public void shareToYixinTimeline() {}
    public void showMoreShareTargets() {}
}
