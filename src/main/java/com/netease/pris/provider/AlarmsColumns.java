/*
 * Supplies the content URI for alarm rows under the pris authority.
 */
package com.netease.pris.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public interface AlarmsColumns extends BaseColumns
{
	Uri CONTENT_URI = Uri.parse("content://pris/alarms");
}
