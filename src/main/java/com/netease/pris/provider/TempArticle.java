/*
 * Defines the content URI for temporary article rows under the pris authority.
 */
package com.netease.pris.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 
 * 临时文章
 * 
 */
public final class TempArticle implements BaseColumns
{
    public static final Uri CONTENT_URI = Uri.parse("content://pris/temp_article");
}
