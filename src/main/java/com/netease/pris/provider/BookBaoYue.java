/*
 * Defines the content URI for the BookBaoYue path, which sits under book_authority rather than
 * pris.
 */
package com.netease.pris.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 
 * 图书的包月
 * 
 */
public final class BookBaoYue implements BaseColumns {
	public static final Uri CONTENT_URI = Uri
			.parse("content://book_authority/BookBaoYue");
}
