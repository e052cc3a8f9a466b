/*
 * Defines the content URI for favorites rows at the favorite path under pris.
 */
package com.netease.pris.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 
 * 收藏夹
 * 
 */
public final class Favorite implements BaseColumns
{
    public static final Uri CONTENT_URI = Uri.parse("content://pris/favorite");
}
