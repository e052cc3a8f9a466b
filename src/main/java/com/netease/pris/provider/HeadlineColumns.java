/*
 * Supplies the content URI for headline rows under the pris authority.
 */
package com.netease.pris.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 
 * 头条
 */
public interface HeadlineColumns extends BaseColumns
{
    Uri CONTENT_URI = Uri.parse("content://pris/headline");
}
