/*
 * Supplies the content URI for the tmp_my_subscribe path under pris.
 */
package com.netease.pris.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public interface TmpMySubscribeColumns extends BaseColumns
{
    Uri CONTENT_URI = Uri.parse("content://pris/tmp_my_subscribe");
}
