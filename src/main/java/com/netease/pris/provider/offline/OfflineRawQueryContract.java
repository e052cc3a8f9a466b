/*
 * Holds the URI whose queries run the selection string as raw SQL.
 */
package com.netease.pris.provider.offline;

import android.net.Uri;

public class OfflineRawQueryContract {
	
	public static final Uri rawQueryUri = Uri.parse("content://off_auth/rawquery");

}
