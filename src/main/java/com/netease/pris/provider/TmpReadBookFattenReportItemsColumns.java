/*
 * Supplies the content URI for the tmp_read_book_fatten_report_items path under the pris
 * authority.
 */
package com.netease.pris.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public interface TmpReadBookFattenReportItemsColumns extends BaseColumns
{
    Uri CONTENT_URI = Uri.parse("content://pris/tmp_read_book_fatten_report_items");
}
