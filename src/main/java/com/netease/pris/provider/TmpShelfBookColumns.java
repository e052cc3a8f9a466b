/*
 * Supplies the content URI for the tmp_shelf_book path under pris.
 */
package com.netease.pris.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public interface TmpShelfBookColumns extends BaseColumns
{
    Uri CONTENT_URI = Uri.parse("content://pris/tmp_shelf_book");
}
