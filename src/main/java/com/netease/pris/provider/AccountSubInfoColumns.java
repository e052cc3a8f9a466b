/*
 * Exposes the content URI for the account_sub_info path under the pris authority.
 */
package com.netease.pris.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public interface AccountSubInfoColumns extends BaseColumns
{
	Uri CONTENT_URI = Uri.parse("content://pris/account_sub_info");

}
