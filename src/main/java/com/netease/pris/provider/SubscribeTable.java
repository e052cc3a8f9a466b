/*
 * Defines the content URI for subscription rows under pris, plus type and state codes: subscribed
 * is 1, unsubscribed 0, and the default state is copied from STATE_NONE, so it starts at 0.
 */
package com.netease.pris.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 
 * 订阅
 * 
 */
public final class SubscribeTable implements BaseColumns
{
    /**
     * Path is subscribe, the name of the table.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://pris/subscribe");
    public static int TYPE_SUBSCRIBED = 1;
    public static int TYPE_UNSUBSCRIBED = 0;
    public static int STATE_NONE = 0, STATE_ACTIVE = 1;
    public static int DEFAULT_STATE = STATE_NONE;
}
