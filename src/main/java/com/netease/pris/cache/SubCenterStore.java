/*
 * Saves the state of a subscription center for an account as a new provider row holding its
 * category value, last refresh and update times, and the ids of its last list as a JSON array. Two
 * items with ids a and b give [{"id":"a"},{"id":"b"}]. Each call inserts a new row and never
 * updates an existing one.
 */
package com.netease.pris.cache;

import android.content.ContentValues;
import android.content.Context;

import com.netease.pris.atom.data.DataSubCenter;
import com.netease.pris.atom.data.IGroupable;
import com.netease.pris.provider.AccountSubInfoColumns;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCenterStore {
    public static void saveSubCenterState(Context context, String account,
            DataSubCenter<IGroupable> center) {
        List<IGroupable> itemlist = new LinkedList<IGroupable>(center.getLastList());
        JSONArray array = new JSONArray();
        // A JSONException stops the loop but is ignored, so the array written below holds only the
        // ids added before the failure.
        try {
            for (IGroupable it : itemlist) {
                JSONObject temple = new JSONObject();
                temple.put("id", it.getId());
                array.put(temple);
            }
        } catch (JSONException e) {
        }
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("category", center.getCategory().value());
        values.put("r_time", center.getLastRefreshTime());
        values.put("u_time", center.getLastUpdateTime());
        values.put("last_read_ids", array.toString());
        context.getContentResolver().insert(AccountSubInfoColumns.CONTENT_URI, values);
    }
}
