/*
 * Declares the content URIs for the off_auth article table: articleUri as the plain table path and
 * articleMultiUri with a trailing /multi segment.
 */
package com.netease.pris.provider.offline;

import android.net.Uri;
import android.provider.BaseColumns;

public interface OfflineArticleContract extends BaseColumns {
	/**
	 * 普通的文章接口，带更新通知
	 */
	public static final Uri articleUri = Uri.parse("content://off_auth/"
			+ OfflineDatabaseHelper.OFF_ARTICLE_TABLE);

	public static final Uri articleMultiUri = Uri.parse("content://off_auth/"
			+ OfflineDatabaseHelper.OFF_ARTICLE_TABLE + "/multi");

}
