/*
 * Share-menu listener that sends each share target to the outer activity. The micro-blog targets
 * pass their type number straight to forwardShare(). The other active targets build share content
 * and then pass a type number to access$20100; all except the favourite target also record it in
 * shareType. For some targets the string from buildShareContent() is kept as shareTransaction,
 * which the send callbacks compare with to decide whether to share the book body. Web, Evernote,
 * link copy, email and SMS do nothing.
 */
package com.netease.pris.activity;

import com.netease.juvpris.R;
import com.netease.pris.activity.view.ShareMenuListener;
import com.netease.pris.image.ShareTextBuilder;
import com.netease.pris.protocol.ProtocolUrls;
import com.netease.pris.ydnote.ShareHelper;
import com.netease.social.activity.GuysPickActivity;
import com.netease.social.activity.SocialShareActivity;

class PDFActivity$35 implements ShareMenuListener {
	final PDFActivity this$0;

	@Override
	public void shareToWeb() {
	}

	@Override
	public void shareToMicroBlogType3() {
		this$0.forwardShare(3);
	}

	@Override
	public void shareToMicroBlogType2() {
		this$0.forwardShare(2);
	}

	@Override
	public void shareToMicroBlogType1() {
		this$0.forwardShare(1);
	}

	@Override
	public void shareToMicroBlogType4() {
		this$0.forwardShare(4);
	}

	@Override
	public void shareToMicroBlogType6() {
		this$0.forwardShare(6);
	}

	@Override
	public void shareToMicroBlogType7() {
		this$0.forwardShare(7);
	}

	@Override
	public void shareToMicroBlogType5() {
		this$0.forwardShare(5);
	}

	@Override
	public void shareToQzone() {
		this$0.shareType = 8;
		// The result of buildShareContent() is discarded here, so shareTransaction keeps whatever
		// an earlier share stored.
		this$0.buildShareContent(true, this$0.book, 2, 0);
		PDFActivity.access$20100(this$0, 8);
	}

	@Override
	public void shareToFriendFeed() {
		SocialShareActivity.startForText(this$0, null, null, this$0
				.book, "BookBody");
	}

	@Override
	public void shareToFriendMessage() {
		GuysPickActivity.startPrivatePickArticle(this$0, null, this$0.book,
				"BookBody");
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
		// Does nothing when no book is loaded.
		if (this$0.book != null) {
			// The returned string is stored so that a later success callback carrying the same
			// string triggers shareBookBody().
			this$0.shareTransaction = this$0.buildShareContent(false,
					this$0.book, 4, 0);
			this$0.shareType = 32;
			PDFActivity.access$20100(this$0, 32);
		}
	}

	@Override
	public void shareToWeixin() {
		if (this$0.book != null) {
			this$0.shareTransaction = this$0.buildShareContent(false,
					this$0.book, 0, 0);
			this$0.shareType = 15;
			PDFActivity.access$20100(this$0, 15);
		}
	}

	@Override
	public void shareToWeixinTimeline() {
		if (this$0.book != null) {
			this$0.shareTransaction = this$0.buildShareContent(true,
					this$0.book, 0, 0);
			this$0.shareType = 16;
			PDFActivity.access$20100(this$0, 16);
		}
	}

	@Override
	public void showMoreShareTargets() {
		if (this$0.book != null) {
			// The text is the share text plus a space plus the book's share URL. The title is a
			// localized prefix plus the book title. Type 24 is then reported, and shareType is not
			// changed.
			String s = ShareTextBuilder.getShareText(this$0.book,
					24)
					+ " "
					+ ProtocolUrls.getBookShareUrl(this$0.book);
			String s1 = this$0
					.getString(R.string.article_share_all_title)
					+ this$0.book.getTitle();
			ShareHelper.shareText(this$0, s1, s);
			PDFActivity.access$20100(this$0, 24);
		}
	}

	@Override
	public void shareToYixin() {
		if (this$0.book != null) {
			this$0.shareTransaction = this$0.buildShareContent(false,
					this$0.book, 1, 0);
			this$0.shareType = 27;
			PDFActivity.access$20100(this$0, 27);
		}
	}

	@Override
	public void shareToYixinTimeline() {
		if (this$0.book != null) {
			this$0.shareTransaction = this$0.buildShareContent(true,
					this$0.book, 1, 1);
			this$0.shareType = 28;
			PDFActivity.access$20100(this$0, 28);
		}
	}

	@Override
	public void shareBySms() {
	}

	@Override
	public void shareToYixinFavorite() {
		if (this$0.book != null) {
			// Builds content with the last argument 2 and reports 29, but stores neither shareType
			// nor the transaction.
			this$0.buildShareContent(false, this$0.book, 1,
					2);
			PDFActivity.access$20100(this$0, 29);
		}
	}

	@Override
	public void shareToQq() {
		this$0.shareType = 14;
		this$0.buildShareContent(false, this$0.book, 2, 0);
		PDFActivity.access$20100(this$0, 14);
	}

	PDFActivity$35(PDFActivity pdfactivity) {
		super();
		this$0 = pdfactivity;
	}

}
