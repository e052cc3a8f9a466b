/*
 * Reads the current cursor row into a typed widget item. A msg row becomes a UIPushMessage, built
 * from the reserve column when that is non-null and otherwise from the push and time columns. An
 * empty-string type becomes a blank NewsItem placeholder. Any other type keeps itemType invalid
 * and data null, which the receivers show as empty.
 */
package com.netease.pris.appwidget;

import android.database.Cursor;

import com.netease.pris.atom.data.UIPushMessage;

public class WidgetItem {

    final AppWidgetReceiver owner;
    private final String typeInvalid = "invalid";
    private final String typeMsg = "msg";
    private final String typeMail = "mail";
    private final String typeEmpty = "";
    public final String reserveKey = "reserve";
    public final String typeKey = "type";
    public final String timeKey = "time";
    public final String pushKey = "push";

    /**
     * These defaults stay when the cursor is null or the type is not recognised.
     */
    public String itemType = typeInvalid;
    public Object data = null;

    public WidgetItem(AppWidgetReceiver owner, Cursor cursor) {
        this.owner = owner;
        
        if (cursor != null) {
            final String type = cursor.getString(cursor.getColumnIndex(typeKey));
            final String reserveData = cursor.getString(cursor.getColumnIndex(reserveKey));
            // Types match case-insensitively, so MSG counts as msg.
            if (type.equalsIgnoreCase(typeMsg)) {
                // 消息
                itemType = typeMsg;
                
                // 消息数据
                if (reserveData != null) {
                    data = new UIPushMessage(reserveData);
                }
                else {
                    String push = cursor.getString(cursor.getColumnIndex(pushKey));
                    long time = cursor.getLong(cursor.getColumnIndex(timeKey));
                    data = new UIPushMessage(push, time);
                }
            }
            else if (type.equalsIgnoreCase(typeEmpty)) {
                itemType = typeEmpty;
                data = new NewsItem(owner);
            }
        }
    }
    
    public boolean isMessage() {
        return itemType.equalsIgnoreCase(typeMsg);
    }
    
    public boolean isPlaceholder() {
        return itemType.equalsIgnoreCase(typeEmpty);
    }
}
