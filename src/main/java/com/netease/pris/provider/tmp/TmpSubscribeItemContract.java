/*
 * Holds the tmp_subscribe_item URI; TmpContentProvider.insert appends each new row id to it.
 */
package com.netease.pris.provider.tmp;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 中心订阅项
 * 
 */
public interface TmpSubscribeItemContract extends BaseColumns {
	public static final Uri subscribeItemUri = Uri.parse("content://tmp_auth/"
			+ TmpDatabaseHelper.TMP_SUBSCRIBE_ITEM_TABLE);

}
