package com.netease.pris.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * TempSubscribeColumns.java
 *
 */
public final class TempSubscribeColumns implements BaseColumns {
    
    /**
     * tempSubscribeUri
     */
    public final static Uri tempSubscribeUri = Uri.parse("content://pris/temp_subcribe");

}
