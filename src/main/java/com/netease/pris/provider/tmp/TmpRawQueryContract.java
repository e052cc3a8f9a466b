/*
 * Holds the URI whose queries run the selection as raw SQL.
 */
package com.netease.pris.provider.tmp;

import android.net.Uri;

public class TmpRawQueryContract {
	
	public static final Uri rawQueryUri = Uri.parse("content://tmp_auth/rawquery");

}
