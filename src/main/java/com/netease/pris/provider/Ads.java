/*
 * Defines the content URI that addresses ad rows under the pris authority.
 */
package com.netease.pris.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 
 * 广告
 * 
 */
public final class Ads implements BaseColumns
{
    public static final Uri CONTENT_URI = Uri.parse("content://pris/ads");
}
