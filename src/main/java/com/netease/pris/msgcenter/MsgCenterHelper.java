/*
 * Reads and writes the per-account message-center rows behind MsgCenter.CONTENT_URI, turning
 * cursors into UIPushMessage objects and UIPushMessage objects into ContentValues. Each method
 * scopes its rows to the user name from ServiceFacade. The list, unread and popup queries, and
 * markRead, also pass their filter through buildSelection, so they see only rows whose notify_time
 * is 0; a row with a pending notify time stays out of them until clearNotifyTime zeroes it.
 * insertMessage and markRead broadcast a widget update, and markRead also sends the changed unread
 * count from PullDataScheduler's social data.
 */
package com.netease.pris.msgcenter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.pris.activity.PullDataScheduler;
import com.netease.pris.appwidget.AppWidgetReceiver;
import com.netease.pris.atom.data.UIPushMessage;
import com.netease.pris.protocol.ProtocolRequestFactory;
import com.netease.pris.provider.MsgCenter;
import com.netease.pris.provider.PrisDatabaseHelper;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.UserNotificationInfo;
import com.netease.service.task.ServiceFacade;

/**
 * 消息中心
 */
public class MsgCenterHelper {

    /**
     * Returns up to 20 visible (hidden = 0) messages of the current account, newest first by
     * updated, with the limit packed into the sort string. Returns null when context is null;
     * otherwise the caller must close the cursor.
     */
    public static Cursor queryRecentMessages(Context context) {
        Cursor cursor = null;
        if (context != null) {
            String account = ServiceFacade.getInstance().getUserName();
            StringBuilder builder = new StringBuilder();
            builder.append("account").append(" = ? AND ");
            builder.append("hidden").append(" = ? ");
            cursor = context.getContentResolver().query(MsgCenter.CONTENT_URI,
                    UIPushMessage.MsgProject, buildSelection(builder.toString()), new String[]{account, "0"},
                    "updated DESC limit(20)");
        }
        return cursor;
    }

    /**
     * Unlike the ContentResolver queries, this reads the database directly. It wraps msgcenter
     * rows in a subquery that renames updated to time and tags each row with the literal type
     * 'msg', then orders by time descending. Hidden rows are included; only account and
     * notify_time = 0 filter.
     */
    public static Cursor queryRawMessages(Context context) {
        String account = ServiceFacade.getInstance().getUserName();
        SQLiteDatabase db = PrisDatabaseHelper.getInstance(context).getWritableDatabase();
        StringBuffer sb = new StringBuffer();
        sb.append("select reserve, type, time, push ").append(" from");
        sb.append(" ( ");
        // 消息
        sb.append(" select ").append("reserve").append(" as reserve, ");
        sb.append(" 'msg' as type, ").append("updated").append(" as time, ");
        sb.append("push").append(" as push ");
        sb.append(" from ").append("msgcenter").append(" where ");
        sb.append(buildSelection("account=?"));
        sb.append(" ) order by time desc");
        return db.rawQuery(sb.toString(), new String[]{account});
    }

    /**
     * 得到最新的未读消息
     */
    public static Cursor queryLatestUnread(Context context) {
        Cursor cursor = null;
        if (context != null) {
            String account = ServiceFacade.getInstance().getUserName();
            StringBuilder builder = new StringBuilder();
            builder.append("account").append(" = ? AND ");
            builder.append("read").append(" = ? AND ");
            builder.append("hidden").append(" = ? ");
            // Arguments bind in order to account, read and hidden, so "0","0" selects unread,
            // visible rows; limit(1) keeps only the newest.
            cursor = context.getContentResolver().query(MsgCenter.CONTENT_URI,
                    UIPushMessage.MsgProject, buildSelection(builder.toString()), new String[]{account, "0", "0"},
                    "updated DESC limit(1)");
        }
        return cursor;
    }

    /**
     * 得到最新的未读消息
     *
     * @return 如果没有未读消息，返回null
     */
    public static UIPushMessage getLatestUnread(Context context) {
        UIPushMessage msg = null;
        Cursor c = queryLatestUnread(context);
        if (c != null) {
            // moveToNext from the initial position -1 lands on the first row; the cursor is closed
            // whether or not a row exists.
            if (c.getCount() > 0) {
                c.moveToNext();
                msg = new UIPushMessage(c);
            }
            c.close();
        }
        return msg;
    }

    /**
     * 得到需要弹框的未读信息
     *
     * @return 如果没有未读消息，返回null
     */
    public static UIPushMessage getPopupMessage(Context context) {
        Cursor c = null;
        UIPushMessage msg = null;

        if (context != null) {
            String account = ServiceFacade.getInstance().getUserName();
            StringBuilder builder = new StringBuilder();
            builder.append("account").append(" = ? AND ");
            builder.append("read").append(" = ? AND ");
            builder.append("popup").append(" = ? ");
            Cursor cursor = context.getContentResolver().query(MsgCenter.CONTENT_URI,
                    UIPushMessage.MsgProject, buildSelection(builder.toString()),
                    new String[]{account, "0", "1"}, "updated DESC");
            try {
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        // Walks unread popup rows newest first. For the anonymous account the
                        // first row is returned at once. For a signed-in account, each candidate
                        // is checked against the anonymous account's row with the same pushid.
                        while (cursor.moveToNext()) {
                            msg = new UIPushMessage(cursor);
                            if (ProtocolRequestFactory.anonymousUser.equals(account)) {
                                break;
                            }
                            // 检查匿名用户时，是否有设置此条博文已读
                            builder.setLength(0);
                            builder.append("account").append(" = ? AND ");
                            builder.append("pushid").append(" = ? ");
                            c = context.getContentResolver().query(MsgCenter.CONTENT_URI,
                                    UIPushMessage.MsgProject, buildSelection(builder.toString()),
                                    new String[]{ProtocolRequestFactory.anonymousUser,msg.getId()},
                                    "updated DESC");
                            if (c != null && c.getCount() > 0) {
                                if (c.moveToNext()) {
                                    UIPushMessage anonyMsg = new UIPushMessage(c);
                                    // If the anonymous copy was already read, the signed-in row is
                                    // marked read, dropped, and the loop tries the next older row;
                                    // otherwise the current row is the result. Example: rows A
                                    // (newer) and B, anonymous A read, anonymous B unread or
                                    // absent: A is marked read and B is returned.
                                    if (anonyMsg.isRead()) {
                                        // 更新此条博文已读
                                        markRead(context, msg.getId());
                                        // 如果匿名已读，则这条消息也已读
                                        msg = null;
                                        c.close();
                                        continue;
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Both cursors are closed here; c holds only the lookup for the last candidate
                // checked.
                if (cursor != null) {
                    cursor.close();
                }
                if (c != null) {
                    c.close();
                }
            }
        }
        return msg;
    }

    public static Cursor queryLatestWithAid(Context context) {
        Cursor cursor = null;
        if (context != null) {
            String account = ServiceFacade.getInstance().getUserName();
            StringBuilder builder = new StringBuilder();
            builder.append("account").append(" = ? AND ");
            builder.append("read").append(" = ? AND ");
            builder.append("hidden").append(" = ? AND ");
            // Same filter as queryLatestUnread plus aid IS NOT NULL, giving the newest unread
            // visible message that carries an aid.
            builder.append("aid").append(" IS NOT NULL ");
            cursor = context.getContentResolver().query(MsgCenter.CONTENT_URI,
                    UIPushMessage.MsgProject, buildSelection(builder.toString()), new String[]{account, "0", "0"},
                    "updated DESC limit(1)");
        }
        return cursor;
    }

    public static void updateReserve(String pushId, UIPushMessage msg) {
        Context context = ShareTextHelper.getContext();
        ContentValues values = new ContentValues();
        values.put("reserve", msg.toJSONString());
        values.put("bonuscode", msg.getBonusCode());
        values.put("bonustype", msg.getBonusType());
        values.put("aid", msg.getAid());
        values.put("popup", msg.getPopup());
        values.put("hidden", msg.getHidden());
        // updated changes only for a positive time; otherwise the stored timestamp is kept.
        if (msg.getTime() > 0)
            values.put("updated", msg.getTime());
        // Fills the columns only on rows with this pushid whose reserve is still null or empty,
        // for any account, so an existing reserve is never overwritten.
        context.getContentResolver().update(
                MsgCenter.CONTENT_URI, values,
                "pushid" + "=? AND (" +
                        "reserve" + " IS NULL OR " + "reserve" +
                        " = '')", new String[] { pushId });

    }

    /**
     * Stores a full row for the current account. notify_time comes from msg, so a nonzero value
     * keeps the row out of the buildSelection-based queries until it is cleared. A null msg
     * returns false.
     */
    public static boolean insertMessage(Context context, UIPushMessage msg) {
        boolean succ = false;
        if (msg != null) {
            String account = ServiceFacade.getInstance().getUserName();
            ContentValues value = new ContentValues();
            value.put("account", account);
            value.put("msgid", msg.getPushMsgId());
            value.put("pushid", msg.getId());
            value.put("push", msg.getPush());
            value.put("updated", msg.getTime());
            value.put("reserve", msg.toJSONString());
            value.put("bonuscode", msg.getBonusCode());
            value.put("bonustype", msg.getBonusType());
            value.put("aid", msg.getAid());
            // Booleans are stored as 1/0 to match the "0"/"1" string arguments the queries bind.
            value.put("popup", msg.isPopup() ? 1 : 0);
            value.put("hidden", msg.isHidden() ? 1 : 0);
            value.put("read", msg.isRead() ? 1 : 0);
            value.put("notify_time", msg.getNotifyTime());
            value.put("c_action", msg.getAction());

            Uri uri = context.getContentResolver().insert(MsgCenter.CONTENT_URI, value);
            // A null URI from the provider means no row was stored, so there is no widget
            // broadcast and the result stays false.
            if (uri != null) {
                AppWidgetReceiver.sendUpdateBroadcast(context);
                succ = true;
            }
        }
        return succ;
    }

    public static void markRead(Context context, String pushId) {
        if (context != null) {
            ContentValues values = new ContentValues();
            values.put("read", "1");
            String account = ServiceFacade.getInstance().getUserName();
            String selection = null;
            String[] args = null;
            // A null pushId marks every row of the account read; otherwise only rows with that
            // pushid are marked.
            if (pushId != null) {
                selection = "account = ? AND pushid = ? ";
                args = new String[]{account, pushId};
            } else {
                selection = "account = ? ";
                args = new String[]{account};
            }
            // buildSelection adds notify_time=0, so rows still waiting for a notify time are not
            // marked.
            context.getContentResolver().update(MsgCenter.CONTENT_URI,
                    values, buildSelection(selection), args);

            UserNotificationInfo info = PullDataScheduler.getInstance().getSocialData();
            if (info != null) {
                // The social count is set to 0 for mark-all or lowered by one for a single mark
                // (for example 5 becomes 4), whether or not any row changed. It is then sent
                // through SocialTaskManager.
                if (pushId == null)
                    info.setNotificationCount(0);
                else
                    info.setNotificationCount(info.getNotificationCount() - 1);
                SocialTaskManager.markNotificationReadRequest(info);
            }
            AppWidgetReceiver.sendUpdateBroadcast(context);
        }

    }

    public static String getMaxMsgId(Context ctx) {
        String account = ServiceFacade.getInstance().getUserName();
        String maxStr = "";

        // msgid is cast to an integer so MAX compares numerically; as text, "9" would sort above
        // "10".
        String[] msgProjection = new String[] { "MAX(cast (msgid as int64)) AS maxid" };

        // 同一账号下得到最大的MSGID
        Cursor msgCur = ctx.getContentResolver().query(MsgCenter.CONTENT_URI, msgProjection,
                "account = ? ",
                new String[] { account }, null);

        // The initial empty string is returned when no cursor or no row comes back. MAX over no
        // matching rows yields SQL NULL, which getString returns as null.
        if (msgCur != null && msgCur.moveToFirst())
            maxStr = msgCur.getString(0); // 最大的MSGID

        if (msgCur != null)
            msgCur.close();

        return maxStr;
    }

    // 只选择notify_time为0的消息
    private static String buildSelection(String sql) {
        long nextTime = System.currentTimeMillis();
        // The caller's clause is parenthesised so its ORs cannot escape the notify_time=0 guard;
        // an empty or null clause gives the guard alone.
        if (!TextUtils.isEmpty(sql))
            return "notify_time=0  AND (" + sql + ")";
        else
            return "notify_time=0 ";
    }

    /**
     * 根据pushid获取UIPushMessage对象
     */
    public static UIPushMessage findByPushId(String pushId) {
        UIPushMessage msg = null;
        Context context = ShareTextHelper.getContext();
        String account = ServiceFacade.getInstance().getUserName();
        // There is no notify_time filter, so rows with a pending notify time are found too. With
        // several matches, the first row in the provider's order is used.
        Cursor cursor = context.getContentResolver().query(MsgCenter.CONTENT_URI,
                UIPushMessage.MsgProject, "account=? AND " +
                        "pushid=? ", new String[]{account, pushId}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                msg = new UIPushMessage(cursor);
            }
            cursor.close();
        }
        return msg;
    }

    /**
     * 清除推送消息的past notify时间
     */
    public static boolean clearNotifyTime(String pushId) {
        ContentValues values = new ContentValues();
        values.put("notify_time", 0);
        Context context = ShareTextHelper.getContext();
        String account = ServiceFacade.getInstance().getUserName();
        // Only rows with a positive notify_time change; returns false when nothing matched, for
        // example a row already at 0.
        int num = context.getContentResolver().update(MsgCenter.CONTENT_URI, values,
                "notify_time>0 AND account=? AND " +
                    "pushid=? ", new String[]{account, pushId});
        return num > 0;
    }

    /**
     * 取消notify时间
     */
    public static boolean restoreNotify(UIPushMessage msg) {
        boolean ret = false;
        // Acts only when msg's notify time is negative, writing that value to the account's rows
        // for this pushid whose stored notify_time is positive. Otherwise it returns false without
        // touching the provider.
        if (msg.getNotifyTime() < 0) {
            ContentValues values = new ContentValues();
            values.put("notify_time", msg.getNotifyTime());
            Context context = ShareTextHelper.getContext();
            String account = ServiceFacade.getInstance().getUserName();
            int num = context.getContentResolver().update(MsgCenter.CONTENT_URI, values,
                    "notify_time>0 AND account=? AND " +
                            "pushid=? ", new String[]{account, msg.getId()});
            ret = num > 0;
        }
        return ret;
    }

    /**
     * 删除对应的消息
     */
    public static boolean deleteByPushId(String pushId) {
        Context context = ShareTextHelper.getContext();
        String account = ServiceFacade.getInstance().getUserName();
        // Deletes regardless of notify_time, read or hidden state; returns true if at least one
        // row was removed.
        int num = context.getContentResolver().delete(MsgCenter.CONTENT_URI, "account=? AND " +
                "pushid=?", new String[]{account, pushId});
        return num > 0;
    }
}
