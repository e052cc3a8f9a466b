/*
 * Gives the content URI for bookmark rows, on book_authority with the BookMarks path.
 */
package com.netease.pris.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 
 * （图书）书签
 * 
 */
public final class BookMarks implements BaseColumns {
	public static final Uri CONTENT_URI = Uri.parse("content://book_authority"
			+ "/BookMarks");
}
