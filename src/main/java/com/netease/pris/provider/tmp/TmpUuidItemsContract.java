/*
 * Holds the uuid items table URI; TmpContentProvider.insert appends each new row id to it.
 */
package com.netease.pris.provider.tmp;

import android.net.Uri;
import android.provider.BaseColumns;

public interface TmpUuidItemsContract extends BaseColumns {
	public static final Uri uuidItemsUri = Uri.parse("content://tmp_auth/"
			+ TmpDatabaseHelper.TMP_INFORMATION_FLOW_UUID_ITEMS_TABLE);

}
