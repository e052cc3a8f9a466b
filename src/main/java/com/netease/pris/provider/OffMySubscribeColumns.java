/*
 * Supplies two content URIs for off_my_subscribe: the base path and a simple sub-path beneath it.
 */
package com.netease.pris.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public interface OffMySubscribeColumns extends BaseColumns
{
    Uri CONTENT_URI = Uri.parse("content://pris/off_my_subscribe");
    Uri CONTENT_URI_SIMPLE = Uri.parse("content://pris/off_my_subscribe/simple");
}
