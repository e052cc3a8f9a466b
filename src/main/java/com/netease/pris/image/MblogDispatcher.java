/*
 * Sends a share request to one of two services, chosen by an integer type. Type 2 goes to
 * MBlogAccountManager, type 3 goes to QqService, and any other value does nothing. sendMblog is
 * the shorter entry point and passes no article id or article title.
 */
package com.netease.pris.image;

import com.netease.service.mblog.oauth.QqService;
import com.netease.service.mblog.sina.MBlogAccountManager;

/**
 * 微博分享调度处理
 */
public class MblogDispatcher {

	public static void sendMblog(int mblogType, String title, String content,
			String imageUrl) {
		dispatchMblog(mblogType, title, null, null, content, imageUrl);
	}

	public static void dispatchMblog(final int mBlogType, final String title,
			String articleId, String articleTitle, String sharedText,
			String imageUrl) {
		switch (mBlogType) {
		case 2:
			// Both branches pass the title, image URL and shared text in the same order, and leave
			// the last three arguments null.
			MBlogAccountManager.getInstance().requestWithParams(title,
					imageUrl, sharedText, null, null, null);
			break;

		case 3:
			QqService.getInstance().requestWithParams(title, imageUrl,
					sharedText, null, null, null);
			break;
		}
	}
}
