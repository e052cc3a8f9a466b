package com.netease.pris.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 
 *	 图书
 * 
 */
public final class BookTable implements BaseColumns{
	/**
	 * The class is BookTable, but the path segment is just Book.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://book_authority"
            + "/Book");
}
