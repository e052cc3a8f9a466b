/*
 * Keeps, per account, a set of string ids in the private "sub_del_items" preferences, stored as
 * one JSON array string under the account key. Reads parse that string back into a set, while
 * removals and saves rewrite the whole array, or drop the key once the set is empty.
 */
package com.netease.pris.cache;

import android.content.Context;
import android.text.TextUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class DeletedItemStore {
	public static Set<String> getDeletedItems(Context ctx, String account) {
		// When nothing is stored, this empty immutable set is returned. A value that cannot be
		// parsed yields an empty mutable set instead.
		Set<String> deletedItems = Collections.<String> emptySet();
		String itemStr = ctx.getSharedPreferences("sub_del_items",
				Context.MODE_PRIVATE).getString(account, null);
		if (!TextUtils.isEmpty(itemStr)) {
			deletedItems = new HashSet<String>();
			try {
				JSONArray array = new JSONArray(itemStr);
				int count = array.length();
				for (int i = 0; i < count; i++) {
					deletedItems.add(array.optString(i));
				}
			} catch (JSONException e) {
			}
		}
		return deletedItems;
	}

	public static void removeDeletedItems(Context ctx, String account,
			Collection<String> items) {
		if (items != null) {
			if (items.size() > 0) {
				Collection<String> originItems = getDeletedItems(ctx, account);
				// The guard skips removeAll on the shared empty set. An empty result removes the
				// key rather than storing an empty array.
				if (!originItems.isEmpty()) {
					originItems.removeAll(items);
				}
				if (originItems.isEmpty()) {
					ctx.getSharedPreferences("sub_del_items",
							Context.MODE_PRIVATE).edit().remove(account)
							.commit();
				} else {
					JSONArray array = new JSONArray();
					for (String id : originItems) {
						array.put(id);
					}
					ctx.getSharedPreferences("sub_del_items",
							Context.MODE_PRIVATE).edit()
							.putString(account, array.toString()).commit();
				}
			}
		}
	}

	public static void saveDeletedItems(Context ctx, String account,
			Collection<String> items) {
		// Replaces the stored set outright, unlike removeDeletedItems, which works from what is
		// already stored.
		if (items.isEmpty()) {
			ctx.getSharedPreferences("sub_del_items",
					Context.MODE_PRIVATE).edit().remove(account).commit();
		} else {
			JSONArray array = new JSONArray();
			for (String id : items) {
				array.put(id);
			}
			ctx.getSharedPreferences("sub_del_items",
					Context.MODE_PRIVATE).edit()
					.putString(account, array.toString()).commit();
		}
	}
}
