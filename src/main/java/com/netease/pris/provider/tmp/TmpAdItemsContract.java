/*
 * Holds the tmp_ad_items URI; TmpContentProvider.insert appends new row ids to it.
 */
package com.netease.pris.provider.tmp;

import android.net.Uri;
import android.provider.BaseColumns;

public interface TmpAdItemsContract extends BaseColumns {
	public static final Uri adItemsUri = Uri.parse("content://tmp_auth/"
			+ TmpDatabaseHelper.TMP_AD_ITEMS_TABLE);

}
