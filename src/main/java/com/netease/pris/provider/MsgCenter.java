/*
 * Defines the content URI for message center rows, at the msgcenter path under pris.
 */
package com.netease.pris.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 
 * 消息中心
 * 
 */
public final class MsgCenter implements BaseColumns
{
    public static final Uri CONTENT_URI = Uri.parse("content://pris/msgcenter");
}
