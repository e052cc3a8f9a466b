/*
 * Gives the content URI for book section rows, using book_authority and the BookSection path.
 */
package com.netease.pris.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 
 * （图书的）章节
 * 
 */
public final class BookSection implements BaseColumns {
	public static final Uri CONTENT_URI = Uri.parse("content://book_authority"
			+ "/BookSection");
}
