/*
 * Share menu listener for a text selection, built from the book id, the selected text, the chapter
 * name and a flag captured when the menu opens. Most targets pass a numeric target code with the
 * text to BookPageView, then log the same code through recordClickItem. Other targets start the
 * forward, friend-pick or feed activities, or hand off to a text share helper. The micro-blog
 * types 1 and 4 to 7, and the friend message and feed targets, record no click.
 */
package com.netease.pris.activity.view;

import com.netease.juvpris.R;
import com.netease.pris.activity.PRISForwardActivity;
import com.netease.pris.app.PrisApp;
import com.netease.pris.ydnote.ShareHelper;
import com.netease.pris.yxapi.YXMessageHelper;
import com.netease.social.activity.GuysPickActivity;
import com.netease.social.activity.SocialShareActivity;

class BookPageView$18 implements ShareMenuListener {
	final BookPageView bookPageView;
	final String bookId;
	final String selectedText;
	final String chapterName;
	final boolean flag;

	BookPageView$18(BookPageView bookPageView, String bookId,
			String selectedText, String chapterName, boolean flag) {
		this.bookPageView = bookPageView;
		this.bookId = bookId;
		this.selectedText = selectedText;
		this.chapterName = chapterName;
		this.flag = flag;
	}

	/**
	 * Dismissing the menu needs no cleanup.
	 */
	public void onCancel() {
	}

	@Override
	public void shareToEvernote() {
		// This target logs -1 instead of a target code.
		BookPageView.access$16200(this.bookPageView, bookId);
		this.bookPageView.recordClickItem(-1);
	}

	@Override
	public void shareToAlipay() {
		BookPageView.access$10400(this.bookPageView, 32, this.selectedText, 0,
				this.chapterName);
		this.bookPageView.recordClickItem(32);
	}

	public void onYoudao() {
		BookPageView.access$10400(bookPageView, 15, selectedText, 0, chapterName);
		bookPageView.recordClickItem(15);
	}

	@Override
	public void shareToMicroBlogType2() {
		// Types 2 and 3 go through the forward activity and record their type as the click code.
		forwardToPrisActivity(2,
				this.selectedText, this.chapterName);
		this.bookPageView.recordClickItem(2);
	}

	@Override
	public void shareToMicroBlogType4() {
		// The micro-blog types 1 and 4 to 7 pass the book id and flag instead of the selected
		// text.
		BookPageView.access$10500(this.bookPageView, 4, bookId, flag);
	}

	@Override
	public void shareToFriendMessage() {
		GuysPickActivity.startPrivatePick(
				this.bookPageView.context, this.selectedText, null,
				this.bookPageView.subscribe,
				"BookBody");
	}

	@Override
	public void shareToMicroBlogType3() {
		forwardToPrisActivity(3,
				this.selectedText, this.chapterName);
		this.bookPageView.recordClickItem(3);
	}

	/**
	 * Uses the subscription's title as the share title and tags the source as BookBody, as the
	 * friend pickers do.
	 */
	private void forwardToPrisActivity(int type, String textContent,
			String chapterName) {
		PRISForwardActivity.startShareFromBookText(
				this.bookPageView.context,
				type,
				""
						+ this.bookPageView.subscribe.getTitle()
						+ "", this.bookPageView.subscribe,
				textContent, chapterName, "BookBody");
	}

	@Override
	public void shareToMicroBlogType5() {
		BookPageView.access$10500(this.bookPageView, 5, bookId, flag);
	}

	@Override
	public void shareToQzone() {
		BookPageView.access$10400(this.bookPageView, 8, this.selectedText, 0,
				this.chapterName);
		this.bookPageView.recordClickItem(8);
	}

	@Override
	public void shareToMicroBlogType1() {
		BookPageView.access$10500(this.bookPageView, 1, bookId, flag);
	}

	@Override
	public void showMoreShareTargets() {
		// Passes bookId as both text arguments. The email and SMS targets reuse this method, so
		// they also record code 24.
		ShareHelper.shareText(this.bookPageView.context,
				bookId,
				bookId);
		this.bookPageView.recordClickItem(24);
	}

	@Override
	public void copyShareLink() {
	}

	@Override
	public void shareToWeb() {
	}

	@Override
	public void shareToMicroBlogType7() {
		BookPageView.access$10500(this.bookPageView, 7, bookId, flag);
	}

	@Override
	public void shareToWeixinTimeline() {
		BookPageView.access$10400(this.bookPageView, 16, this.selectedText, 0,
				this.chapterName);
		this.bookPageView.recordClickItem(16);
	}

	@Override
	public void shareToMicroBlogType6() {
		BookPageView.access$10500(this.bookPageView, 6, bookId, flag);
	}

	@Override
	public void shareToFriendFeed() {
		SocialShareActivity.startForText(this.bookPageView.context,
				this.selectedText, null, this.bookPageView.subscribe,
				"BookBody");
	}

	@Override
	public void shareToYixin() {
		BookPageView.access$10400(this.bookPageView, 27, this.selectedText, 0,
				this.chapterName);
		this.bookPageView.recordClickItem(27);
	}

	@Override
	public void shareToYixinTimeline() {
		// Differs from shareToYixin only in passing 1 as the fourth argument and recording 28.
		BookPageView.access$10400(bookPageView, 28, selectedText, 1, chapterName);
		bookPageView.recordClickItem(28);
	}
	
	@Override
	public void shareToWeixin() {
		// Passes only the book id and records 20, not a subscribeIndex value.
		BookPageView.access$15500(bookPageView, bookId);
		bookPageView.recordClickItem(20);
	}
	
	@Override
	public void shareToYixinFavorite() {
		// Builds the text from a string resource holding the selected text and the book title,
		// then sends it directly through the app's share API instead of through BookPageView.
		String title = bookPageView.context.getString(R.string.book_selected_text_share_to_yixincollection_text_format, 
				selectedText, bookPageView.subscribe.getTitle());
		YXMessageHelper.shareTextWithScene(PrisApp.getInstance().getYixinApi(), "title", title, 2);
		bookPageView.recordClickItem(29);
	}
	
	@Override
	public void shareToQq() {
		BookPageView.access$10400(bookPageView, 14, selectedText, 0, chapterName);
		bookPageView.recordClickItem(14);
	}

	@Override
	public void shareByEmail() {
		showMoreShareTargets();
	}

	@Override
	public void shareBySms() {
		showMoreShareTargets();
	}
}
