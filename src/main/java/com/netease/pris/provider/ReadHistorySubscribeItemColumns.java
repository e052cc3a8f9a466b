/*
 * Supplies the content URI for the subscriptions kept in reading history, under pris.
 */
package com.netease.pris.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 阅读历史--的订阅
 * 
 */
public interface ReadHistorySubscribeItemColumns extends BaseColumns
{
    Uri CONTENT_URI = Uri.parse("content://pris/read_history_subscribe_item");
}
