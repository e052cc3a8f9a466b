/*
 * Holds the tmp_social_item URI; TmpContentProvider.insert appends new row ids to it.
 */
package com.netease.pris.provider.tmp;

import android.net.Uri;
import android.provider.BaseColumns;

public interface TmpSocialItemContract extends BaseColumns {
	public static final Uri socialItemUri = Uri.parse("content://tmp_auth/"
			+ TmpDatabaseHelper.TMP_SOCIAL_ITEM_TABLE);

}
