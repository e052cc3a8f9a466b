package com.netease.pris.msgcenter;

/**
 * A push message as the push channel brings it: ids, title, time and whether it cancels an
 * earlier one.
 */
public class MessageItem {

    public String id;

    public String pushMsgId;

    public String title;

    public long time;

    public int cancel;

    public MessageItem() {
    }

    public MessageItem(PushPayload payload) {
        id = payload.messageId;
        pushMsgId = payload.pushId;
        title = payload.pushTitle;
        time = payload.updateTime;
        cancel = payload.cancel;
    }
}
