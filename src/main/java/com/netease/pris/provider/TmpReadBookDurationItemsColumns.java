/*
 * Supplies the content URI for the tmp_read_book_duration_items path under the pris authority.
 */
package com.netease.pris.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public interface TmpReadBookDurationItemsColumns extends BaseColumns
{
    Uri CONTENT_URI = Uri.parse("content://pris/tmp_read_book_duration_items");
}
