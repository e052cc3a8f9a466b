/*
 * Declares content URIs for the tmp_auth article table, including a plain table URI and a /multi
 * variant.
 */
package com.netease.pris.provider.tmp;

import android.net.Uri;
import android.provider.BaseColumns;

public interface TmpArticleContract extends BaseColumns {
	/**
	 * 普通的文章接口，带更新通知
	 */
	public static final Uri articleUri = Uri
			.parse("content://tmp_auth/" + TmpDatabaseHelper.TMP_ARTICLE_TABLE);

	/**
	 * Matches code 9 in TmpContentProvider: it queries tmp_article like articleUri, but deletes
	 * through it send no notification.
	 */
	public static final Uri articleNoNotifyUri = Uri
			.parse("content://tmp_auth/tmp_article_no_notify");

	public static final Uri articleMultiUri = Uri.parse("content://tmp_auth/"
			+ TmpDatabaseHelper.TMP_ARTICLE_TABLE + "/multi");

}
