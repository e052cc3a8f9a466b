/*
 * Receives the current cursor each time OfflineDownloadAdapter refreshes.
 */
package com.netease.pris.activity.adapter;

import android.database.Cursor;

public interface CursorListener {

    public void onCursorChanged(Cursor c);

}
