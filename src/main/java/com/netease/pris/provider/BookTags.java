/*
 * Gives the content URI for book tag rows under book_authority with the BookTags path.
 */
package com.netease.pris.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 
 * （图书的）标签
 * 
 */
public final class BookTags implements BaseColumns {
	public static final Uri CONTENT_URI = Uri.parse("content://book_authority"
			+ "/BookTags");
}
