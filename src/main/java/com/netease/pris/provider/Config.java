/*
 * Defines the content URI for configuration rows under the pris authority.
 */
package com.netease.pris.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 
 * 配置信息表
 * 
 */
public final class Config implements BaseColumns
{
    public static final Uri CONTENT_URI = Uri.parse("content://pris/config");
}
