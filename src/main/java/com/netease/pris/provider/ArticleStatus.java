/*
 * Names the content URI through which article status rows are addressed, under the pris authority.
 */
package com.netease.pris.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 
 * 文章状态
 * 
 */
public final class ArticleStatus implements BaseColumns
{
    public static final Uri CONTENT_URI = Uri.parse("content://pris/article_status");
}
