/*
 * Defines the content URI for cached-data rows, at the cachetabable path under pris.
 */
package com.netease.pris.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 
 * 缓存信息
 * 
 */
public final class CacheTabable implements BaseColumns
{
    public static final Uri CONTENT_URI = Uri.parse("content://pris/cachetabable");
}
