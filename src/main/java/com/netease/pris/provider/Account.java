/*
 * Holds the content URI for account rows under the pris authority, plus enabled and disabled flag
 * values 1 and 2.
 */
package com.netease.pris.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 
 * 账号
 * 
 */
public final class Account implements BaseColumns
{
    public static final Uri CONTENT_URI = Uri.parse("content://pris/account");
    public static int FLAG_ENABLED = 1;
    public static int FLAG_DISABLED = 2;
}
