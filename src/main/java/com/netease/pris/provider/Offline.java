/*
 * Defines the content URI for offline cache rows under the pris authority.
 */
package com.netease.pris.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 
 * 离线缓存
 *
 */
public final class Offline implements BaseColumns
{
    public static final Uri CONTENT_URI = Uri.parse("content://pris/offline");
}
