package com.netease.pris.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 
 *（图书的）段落
 * 
 */
public final class BookBlocks implements BaseColumns {
	/**
	 * Same book_authority as BookTable; the path keeps the capitalised BookBlocks spelling.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://book_authority"
			+ "/BookBlocks");
}
