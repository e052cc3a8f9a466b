/*
 * Carries out BookInfoActivity's share menu by writing to that activity's fields and calling its
 * methods. Every platform method except shareToQq and shareToQzone first checks that a book is
 * present. Each one sets sourceType to a channel code and calls shareToPlatform with a timeline
 * flag and two channel arguments. The guarded ones keep the returned page name in sharePageName.
 * Each then logs through ActionTracker under the channel name for sourceType. Friend feed and
 * friend message record a share code and open the social screens. The microblog methods pass 1 to
 * 7 to shareTo.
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

class BookInfoShareMenuListener implements ShareMenuListener {
    final BookInfoActivity activity;

    BookInfoShareMenuListener(BookInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void shareToQq() {
        // sourceType is set before anything else because WeiboAccount.getSourceName reads it back
        // below, so the log names the channel just used.
        this.activity.sourceType = 14;
        // The returned page name is not stored here, so sharePageName keeps whatever value it had
        // before.
        this.activity.shareToPlatform(false, this.activity.book, 2, 0);
        // Uploaded books are logged with type 4 and no original flag. Other books are logged with
        // type 1 plus 1 or 0 for isBookOriginal.
        if (this.activity.book.isBookUpload()) {
            ActionTracker.logShare(this.activity.book.getId(), WeiboAccount.getSourceName(this.activity.sourceType), 1, 4, this.activity.getPageName());
        } else {
            ActionTracker.logShare(this.activity.book.getId(), WeiboAccount.getSourceName(this.activity.sourceType), 1, 1, this.activity.getPageName(), this.activity.book.isBookOriginal() ? 1 : 0);
        }
    }

    @Override
    public void shareToWeb() {
    }

    @Override
    public void shareToWeixin() {
        if (this.activity.book != null) {
            this.activity.sourceType = 15;
            // The third argument groups channels: 0 for the two shareToWeixin methods, 1 for the
            // three shareToYixin methods, 2 for shareToQq and shareToQzone, 4 for shareToAlipay.
            this.activity.sharePageName = this.activity.shareToPlatform(false, this.activity.book, 0, 0);
            if (this.activity.book.isBookUpload()) {
                ActionTracker.logShare(this.activity.book.getId(), WeiboAccount.getSourceName(this.activity.sourceType), 1, 4, this.activity.getPageName());
            } else {
                ActionTracker.logShare(this.activity.book.getId(), WeiboAccount.getSourceName(this.activity.sourceType), 1, 1, this.activity.getPageName(), this.activity.book.isBookOriginal() ? 1 : 0);
            }
        }
    }

    @Override
    public void shareToWeixinTimeline() {
        if (this.activity.book != null) {
            this.activity.sourceType = 16;
            // true here, as in the other timeline methods and shareToQzone; the others pass false.
            this.activity.sharePageName = this.activity.shareToPlatform(true, this.activity.book, 0, 0);
            if (this.activity.book.isBookUpload()) {
                ActionTracker.logShare(this.activity.book.getId(), WeiboAccount.getSourceName(this.activity.sourceType), 1, 4, this.activity.getPageName());
            } else {
                ActionTracker.logShare(this.activity.book.getId(), WeiboAccount.getSourceName(this.activity.sourceType), 1, 1, this.activity.getPageName(), this.activity.book.isBookOriginal() ? 1 : 0);
            }
        }
    }

    @Override
    public void shareToYixin() {
        if (this.activity.book != null) {
            this.activity.sourceType = 27;
            // The fourth argument picks the variant within the shareToYixin group: 0 here, 1 for
            // timeline, 2 for favorite. Every other channel passes 0.
            this.activity.sharePageName = this.activity.shareToPlatform(false, this.activity.book, 1, 0);
            if (this.activity.book.isBookUpload()) {
                ActionTracker.logShare(this.activity.book.getId(), WeiboAccount.getSourceName(this.activity.sourceType), 1, 4, this.activity.getPageName());
            } else {
                ActionTracker.logShare(this.activity.book.getId(), WeiboAccount.getSourceName(this.activity.sourceType), 1, 1, this.activity.getPageName(), this.activity.book.isBookOriginal() ? 1 : 0);
            }
        }
    }

    @Override
    public void shareToYixinTimeline() {
        if (this.activity.book != null) {
            this.activity.sourceType = 28;
            this.activity.sharePageName = this.activity.shareToPlatform(true, this.activity.book, 1, 1);
            if (this.activity.book.isBookUpload()) {
                ActionTracker.logShare(this.activity.book.getId(), WeiboAccount.getSourceName(this.activity.sourceType), 1, 4, this.activity.getPageName());
            } else {
                ActionTracker.logShare(this.activity.book.getId(), WeiboAccount.getSourceName(this.activity.sourceType), 1, 1, this.activity.getPageName(), this.activity.book.isBookOriginal() ? 1 : 0);
            }
        }
    }

    @Override
    public void shareToYixinFavorite() {
        if (this.activity.book != null) {
            this.activity.sourceType = 29;
            this.activity.sharePageName = this.activity.shareToPlatform(false, this.activity.book, 1, 2);
            if (this.activity.book.isBookUpload()) {
                ActionTracker.logShare(this.activity.book.getId(), WeiboAccount.getSourceName(this.activity.sourceType), 1, 4, this.activity.getPageName());
            } else {
                ActionTracker.logShare(this.activity.book.getId(), WeiboAccount.getSourceName(this.activity.sourceType), 1, 1, this.activity.getPageName(), this.activity.book.isBookOriginal() ? 1 : 0);
            }
        }
    }

    @Override
    public void shareToAlipay() {
        if (this.activity.book != null) {
            this.activity.sourceType = 32;
            this.activity.sharePageName = this.activity.shareToPlatform(false, this.activity.book, 4, 0);
            if (this.activity.book.isBookUpload()) {
                ActionTracker.logShare(this.activity.book.getId(), WeiboAccount.getSourceName(this.activity.sourceType), 1, 4, this.activity.getPageName());
            } else {
                ActionTracker.logShare(this.activity.book.getId(), WeiboAccount.getSourceName(this.activity.sourceType), 1, 1, this.activity.getPageName(), this.activity.book.isBookOriginal() ? 1 : 0);
            }
        }
    }

    @Override
    public void shareToQzone() {
        this.activity.sourceType = 8;
        // As in shareToQq, the book is used without a null check, and the returned page name is
        // not kept.
        this.activity.shareToPlatform(true, this.activity.book, 2, 0);
        if (this.activity.book.isBookUpload()) {
            ActionTracker.logShare(this.activity.book.getId(), WeiboAccount.getSourceName(this.activity.sourceType), 1, 4, this.activity.getPageName());
        } else {
            ActionTracker.logShare(this.activity.book.getId(), WeiboAccount.getSourceName(this.activity.sourceType), 1, 1, this.activity.getPageName(), this.activity.book.isBookOriginal() ? 1 : 0);
        }
    }

    @Override
    public void shareToFriendFeed() {
        // Records share code 25 on the activity before opening the text share screen with the book
        // and page name; shareToFriendMessage does the same with code 23.
        this.activity.markShared(25);
        SocialShareActivity.startForText(this.activity.context, null, null, this.activity.book, this.activity.getPageName());
    }

    @Override
    public void shareToFriendMessage() {
        this.activity.markShared(23);
        GuysPickActivity.startPrivatePickArticle(this.activity.context, null, this.activity.book, this.activity.getPageName());
    }

    @Override
    public void showMoreShareTargets() {
        if (this.activity.book != null) {
            String url;
            String title;
            // shareRead picks a free-read link and title. Otherwise the subscribe link is used,
            // with the book title appended to the title.
            if (this.activity.shareRead) {
                // Share text is the built text for code 24, a space, then the link. 24 is also the
                // code whose channel name is tracked and logged below.
                url = ShareTextBuilder.build(this.activity.book, 24) + " " + ProtocolUrls.buildBookShareUrl(this.activity.book);
                title = this.activity.context.getString(R.string.str_share_book_free_read_title);
            } else {
                url = ShareTextBuilder.build(this.activity.book, 24) + " " + ProtocolUrls.buildSubscribeUrl(this.activity.book);
                title = this.activity.context.getString(R.string.article_share_all_title) + this.activity.book.getTitle();
            }
            ShareHelper.shareText(this.activity.context, title, url);
            // The click is tracked twice: once with the book title and once with an empty title.
            if (this.activity.book != null) {
                EventTracker.trackShareChannelClick(WeiboAccount.getSourceName(24), this.activity.book.getTitle());
            }
            EventTracker.trackShareChannelClick(WeiboAccount.getSourceName(24), "");
            // Same upload rule as the other channels, with the channel name for code 24 instead of
            // sourceType.
            if (this.activity.book.isBookUpload()) {
                ActionTracker.logShare(this.activity.book.getId(), WeiboAccount.getSourceName(24), 1, 4, this.activity.getPageName());
            } else {
                ActionTracker.logShare(this.activity.book.getId(), WeiboAccount.getSourceName(24), 1, 1, this.activity.getPageName(), this.activity.book.isBookOriginal() ? 1 : 0);
            }
        }
    }

    @Override
    public void shareToEvernote() {
    }

    @Override
    public void copyShareLink() {
    }

    @Override
    public void shareToMicroBlogType1() {
        // Each microblog type method forwards its number, from 1 to 7, to shareTo unchanged.
        this.activity.shareTo(1);
    }

    @Override
    public void shareToMicroBlogType2() {
        this.activity.shareTo(2);
    }

    @Override
    public void shareToMicroBlogType3() {
        this.activity.shareTo(3);
    }

    @Override
    public void shareToMicroBlogType4() {
        this.activity.shareTo(4);
    }

    @Override
    public void shareToMicroBlogType5() {
        this.activity.shareTo(5);
    }

    @Override
    public void shareToMicroBlogType6() {
        this.activity.shareTo(6);
    }

    @Override
    public void shareToMicroBlogType7() {
        this.activity.shareTo(7);
    }

    @Override
    public void shareByEmail() {
    }

    @Override
    public void shareBySms() {
    }
}
