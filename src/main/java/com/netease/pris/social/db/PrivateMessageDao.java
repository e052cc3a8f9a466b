/*
 * Stores, reads and deletes private messages between the signed-in account and one other user,
 * through the content provider at SocialLocalMsg.CONTENT_URI. Every row is keyed by the current
 * account name from ServiceFacade plus the other user's id, so each method only reaches rows of
 * whoever is signed in when it runs. The c_time column orders query results and is also what
 * delete matches a single message by. All methods are static and get their Context from
 * ShareTextHelper.
 */
package com.netease.pris.social.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.pris.provider.SocialLocalMsg;
import com.netease.pris.social.data.PrivateMessageInfo;
import com.netease.service.task.ServiceFacade;

import java.util.LinkedList;
import java.util.List;

public class PrivateMessageDao {

    /**
     * Inserts one row. Nothing is written if either argument is null, or if there is no current
     * account name, so every stored row has an owner.
     */
    public static void save(String touser, PrivateMessageInfo msg) {
        if (touser == null || msg == null) {
            return;
        }

        String account = ServiceFacade.getInstance().getUserName();
        if (account == null) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("touser", touser);
        values.put("c_time", msg.getTime());
        values.put("content", msg.getContent());
        // The whole message is also kept as JSON beside the separate time and content columns;
        // query builds each PrivateMessageInfo back from a cursor over
        // PrivateMessageInfo.projection.
        values.put("json", msg.toJson().toString());
        Context context = ShareTextHelper.getContext();
        context.getContentResolver().insert(SocialLocalMsg.CONTENT_URI, values);
    }

    /**
     * @param touser 对方userId
     * @param left 查询时间段左侧,
     * @param right 当right <= 0时，不限制时间段右侧
     */
    public static List<PrivateMessageInfo> query(String touser, long left, long right) {
        String userAccount = ServiceFacade.getInstance().getUserName();

        // Account and touser are bind arguments, while the time bounds are spliced in as numbers.
        // A bound of 0 or less is left out. The range is open on the left and closed on the right:
        // left=100, right=200 gives "c_time<=200 AND c_time>100 AND account=? AND touser=?".
        String cond = "account=? AND touser=?";

        if (left > 0) {
            cond = "c_time>" + left + " AND " + cond;
        }

        if (right > 0) {
            cond = "c_time<=" + right + " AND " + cond;
        }

        Context context = ShareTextHelper.getContext();
        Cursor cursor = context.getContentResolver().
                query(SocialLocalMsg.CONTENT_URI, PrivateMessageInfo.projection, cond,
                        new String[]{userAccount, touser},
                        "c_time ASC");
        // Stays null when the provider gives no cursor or no rows, so callers get null rather than
        // an empty list.
        List<PrivateMessageInfo> result = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = new LinkedList<PrivateMessageInfo>();
                do {
                    PrivateMessageInfo info = new PrivateMessageInfo(cursor);
                    result.add(info);
                } while (cursor.moveToNext());
            }
            // Closed only after every row has been copied into the list.
            cursor.close();
        }
        return result;
    }

    public static void delete(String touser, PrivateMessageInfo msg) {
        if (touser == null || msg == null) {
            return;
        }
        String accout = ServiceFacade.getInstance().getUserName();
        // Matches by exact c_time within this account and user pair, so every stored message with
        // the same time is removed along with it.
        String cond = "c_time=" + msg.getTime() + " AND account=? AND touser=?";
        Context context = ShareTextHelper.getContext();
        context.getContentResolver().delete(SocialLocalMsg.CONTENT_URI,
                cond, new String[]{
                        accout, touser
                });
    }

    /**
     * Removes the whole conversation with touser for the current account, whatever the message
     * times.
     */
    public static void deleteAll(String touser) {
        if (touser == null) {
            return;
        }
        String accout = ServiceFacade.getInstance().getUserName();
        String cond = "account=? AND touser=?";

        Context context = ShareTextHelper.getContext();
        context.getContentResolver().delete(SocialLocalMsg.CONTENT_URI,
                cond, new String[]{
                        accout, touser
                });
    }

}
