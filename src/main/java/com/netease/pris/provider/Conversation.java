/*
 * Defines the content URI for conversation rows, whose path is shortened to conver.
 */
package com.netease.pris.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class Conversation implements BaseColumns{
    public static final Uri CONTENT_URI = Uri.parse("content://pris/conver");
}
