/*
 * Defines the content URI for temporary comment rows, built by joining pris and the temp_comment
 * path.
 */
package com.netease.pris.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 
 * 临时评论
 * 
 */
public final class TempComment implements BaseColumns {
	public static final Uri CONTENT_URI = Uri.parse("content://pris"
			+ "/temp_comment");
}
