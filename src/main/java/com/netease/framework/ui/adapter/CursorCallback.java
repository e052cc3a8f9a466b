/*
 * Main-thread callback that receives the cursor CursorLoadTask loaded, which may be null.
 */
package com.netease.framework.ui.adapter;

import android.database.Cursor;

public interface CursorCallback
{
	void onCursorLoaded(Cursor cursor);
}
