/*
 * Defines the content URI for locally stored social message rows under pris.
 */
package com.netease.pris.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 
 * 本地社交消息
 * 
 */
public final class SocialLocalMsg implements BaseColumns
{
    public static final Uri CONTENT_URI = Uri.parse("content://pris/social_local_msg");
}
