/*
 * Defines the content URI for search rows under the pris authority.
 */
package com.netease.pris.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 
 * 搜索
 * 
 */
public final class Search implements BaseColumns
{
    public static final Uri CONTENT_URI = Uri.parse("content://pris/search");
}
