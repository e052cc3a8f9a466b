package com.netease.pris.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * TempSearchColumns.java
 */
public final class TempSearchColumns implements BaseColumns {

    /**
     * tempSearchUri
     */
    public final static Uri tempSearchUri = Uri.parse("content://pris/temp_search");
}
