/*
 * Holds the refresh-time table URI; TmpContentProvider.insert appends each new row id to it.
 */
package com.netease.pris.provider.tmp;

import android.net.Uri;
import android.provider.BaseColumns;

public interface TmpRefreshTimeContract extends BaseColumns {
	public static final Uri refreshTimeItemsUri = Uri.parse("content://tmp_auth/"
			+ TmpDatabaseHelper.TMP_INFORMATION_FLOW_REFRESH_TIME_ITEMS_TABLE);

}
