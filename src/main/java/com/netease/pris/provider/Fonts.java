/*
 * Defines the content URI for font library file rows under pris.
 */
package com.netease.pris.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 
 * 字体库文件
 * 
 */
public final class Fonts implements BaseColumns
{
    public static final Uri CONTENT_URI = Uri.parse("content://pris/fonts");
}
