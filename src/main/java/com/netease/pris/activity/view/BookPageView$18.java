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

	BookPageView$18(BookPageView paramBookPageView, String paramString1,
			String paramString2, String paramString3, boolean paramBoolean) {
		this.bookPageView = paramBookPageView;
		this.bookId = paramString1;
		this.selectedText = paramString2;
		this.chapterName = paramString3;
		this.flag = paramBoolean;
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onEvernote() {
		this.bookPageView.shareByEvernote(bookId);
		this.bookPageView.reportReadStat(-1);
	}

	@Override
	public void onFeed() {
		this.bookPageView.showSubscribeDialog(32, this.selectedText, 0,
				this.chapterName);
		this.bookPageView.reportReadStat(32);
	}

	@Override
	public void onYoudao() {
		bookPageView.showSubscribeDialog(15, selectedText, 0, chapterName);
		bookPageView.reportReadStat(15);
	}

	@Override
	public void onPrisShare() {
		forwardToPrisActivity(2,
				this.selectedText, this.chapterName);
		this.bookPageView.reportReadStat(2);
	}

	@Override
	public void onQQ() {
		this.bookPageView.forwardShare(4, bookId, flag);
	}

	@Override
	public void onGuysPick() {
		GuysPickActivity.startPrivatePick(
				this.bookPageView.context, this.selectedText, null,
				this.bookPageView.subscribe,
				"BookBody");
	}

	@Override
	public void onPrisShareAt() {
		forwardToPrisActivity(3,
				this.selectedText, this.chapterName);
		this.bookPageView.reportReadStat(3);
	}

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
	public void onQzone() {
		this.bookPageView.forwardShare(5, bookId, flag);
	}

	@Override
	public void onWeChatText() {
		this.bookPageView.showSubscribeDialog(8, this.selectedText, 0,
				this.chapterName);
		this.bookPageView.reportReadStat(8);
	}

	@Override
	public void onSms() {
		this.bookPageView.forwardShare(1, bookId, flag);
	}

	@Override
	public void onNoteDialog() {
		ShareHelper.shareText(this.bookPageView.context,
				bookId,
				bookId);
		this.bookPageView.reportReadStat(24);
	}

	@Override
	public void onNoop() {
	}

	@Override
	public void onNoop2() {
	}

	@Override
	public void onMore() {
		this.bookPageView.forwardShare(7, bookId, flag);
	}

	@Override
	public void onWeChatTimeline() {
		this.bookPageView.showSubscribeDialog(16, this.selectedText, 0,
				this.chapterName);
		this.bookPageView.reportReadStat(16);
	}

	@Override
	public void onMessage() {
		this.bookPageView.forwardShare(6, bookId, flag);
	}

	@Override
	public void onSocialShare() {
		SocialShareActivity.startForText(this.bookPageView.context,
				this.selectedText, null, this.bookPageView.subscribe,
				"BookBody");
	}

	@Override
	public void onSinaWeibo() {
		this.bookPageView.showSubscribeDialog(27, this.selectedText, 0,
				this.chapterName);
		this.bookPageView.reportReadStat(27);
	}

	@Override
	public void onSinaWeiboImage() {
		bookPageView.showSubscribeDialog(28, selectedText, 1, chapterName);
		bookPageView.reportReadStat(28);
	}
	
	@Override
	public void onImageWeChat() {
		bookPageView.shareImageWeChat(bookId);
		bookPageView.reportReadStat(20);
	}
	
	@Override
	public void onYixin() {
		String title = bookPageView.context.getString(R.string.book_selected_text_share_to_yixincollection_text_format, 
				selectedText, bookPageView.subscribe.getTitle());
		YXMessageHelper.shareTextWithScene(PrisApp.getInstance().getYixinApi(), "title", title, 2);
		bookPageView.reportReadStat(29);
	}
	
	@Override
	public void onYixinCollection() {
		bookPageView.showSubscribeDialog(14, selectedText, 0, chapterName);
		bookPageView.reportReadStat(14);
	}
}
