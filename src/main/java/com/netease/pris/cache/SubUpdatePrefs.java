/*
 * Stores per-account, per-category boolean flags in the private "sub_update_group" preferences
 * file. The key is the category value, an underscore, then the account. A null category falls back
 * to Subscribe and a null account to an empty string, so getFlag and setFlag agree on the key.
 */
package com.netease.pris.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.pris.atom.data.DataCategory;

public class SubUpdatePrefs {
	
	private static SharedPreferences getPrefs() {
		return ShareTextHelper.getContext().getSharedPreferences("sub_update_group", Context.MODE_PRIVATE);
	}
	
	public static boolean getFlag(String account, DataCategory category) {
		DataCategory pcategory = category == null ? DataCategory.Subscribe : category;
		String paccount = account == null ? "" : account;
		return getPrefs().getBoolean(pcategory.value() + "_" + paccount, false);
	}
	
	public static void setFlag(String account, DataCategory category, boolean flag) {
		DataCategory pcategory = category == null ? DataCategory.Subscribe : category;
		String paccount = account == null ? "" : account;
		String key = pcategory.value() + "_" + paccount;
		// Clearing a flag removes the key instead of storing false. Because getFlag defaults to
		// false, a removed key and a stored false read the same.
		if (flag) {
			getPrefs().edit().putBoolean(key, flag).commit();
		} else {
			getPrefs().edit().remove(key).commit();
		}
	}
	
}
