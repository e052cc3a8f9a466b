/*
 * Defines the content URI for push notification rows, at the mailPush path under pris.
 */
package com.netease.pris.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 
 * push通知表
 * 
 */
public final class MailPush implements BaseColumns
{
    public static final Uri CONTENT_URI = Uri.parse("content://pris/mailPush");
}
