/*
 * Supplies the content URI for the articles kept in reading history, under pris.
 */
package com.netease.pris.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 阅读历史--的文章
 * 
 */
public interface ReadHistoryArticleColumns extends BaseColumns
{
    Uri CONTENT_URI = Uri.parse("content://pris/read_history_article");
}
