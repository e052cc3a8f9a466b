/*
 * Gives the content URI for the table-of-contents catalog path under book_authority.
 */
package com.netease.pris.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class BookTocCatalog implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://book_authority"
            + "/BookTocCatalog");
}
